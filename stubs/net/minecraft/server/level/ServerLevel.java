// Stand-in for Minecraft's ServerLevel: only the members Cherry calls, doing plain work.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	/** One game tick of this level. */
	public void tick(BooleanSupplier hasTimeLeft) {
		gameTime++;
	}
}
