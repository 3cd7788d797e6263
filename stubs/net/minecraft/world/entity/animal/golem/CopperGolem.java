// Stand-in for Minecraft's CopperGolem: a copper golem.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A PathfinderMob with no behaviour of its own, unlike the game's copper golem.
 */
public class CopperGolem extends PathfinderMob {
	public CopperGolem(EntityType<? extends CopperGolem> type, Level level) {
		super(type, level);
	}
}
