// Stand-in for Minecraft's AbstractHorse: a mount whose riders' jump ParkedMountJumpMixin hooks.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Minecraft's extends Animal.
 */
public abstract class AbstractHorse extends PathfinderMob {
	protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
		super(type, level);
	}
}
