// Stand-in for Minecraft's Creeper: only the swell state Cherry reads.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
	/** 1 while swelling to explode, -1 while calm. */
	private int swellDir = -1;

	public Creeper(EntityType<? extends Creeper> type, Level level) {
		super(type, level);
	}

	/**
	 * Always -1 in this stub.
	 */
	public int getSwellDir() {
		return swellDir;
	}
}
