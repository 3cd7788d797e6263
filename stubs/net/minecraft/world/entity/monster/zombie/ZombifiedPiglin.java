// Stand-in for Minecraft's ZombifiedPiglin: a zombie that is neutral until angered.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
	public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
		super(type, level);
	}

	/** Angry while it has someone to attack. */
	@Override
	public boolean isAngry() {
		// Minecraft's reads a remaining anger time instead.
		return getTarget() != null;
	}
}
