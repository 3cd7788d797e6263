// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll that keeps out of water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.GoalUtils;

import org.jspecify.annotations.Nullable;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
	public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
		super(mob, speedModifier);
	}

	/**
	 * Minecraft's goal keeps looking for a land spot; this stub gives up on a water one.
	 */
	@Override
	protected @Nullable BlockPos getPosition() {
		BlockPos spot = super.getPosition();
		return spot == null || GoalUtils.isWater(mob, spot) ? null : spot;
	}
}
