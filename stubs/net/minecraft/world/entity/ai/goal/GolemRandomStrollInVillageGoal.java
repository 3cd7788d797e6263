// Stand-in for Minecraft's GolemRandomStrollInVillageGoal: a random stroll that stays near home.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

import org.jspecify.annotations.Nullable;

public class GolemRandomStrollInVillageGoal extends RandomStrollGoal {
	public GolemRandomStrollInVillageGoal(PathfinderMob mob, double speedModifier) {
		super(mob, speedModifier);
	}

	/** A random spot, kept within the mob's home area when it has one. */
	@Override
	protected @Nullable BlockPos getPosition() {
		BlockPos spot = super.getPosition();
		return spot == null || mob.hasHome() && !mob.isWithinHome(spot) ? null : spot;
	}
}
