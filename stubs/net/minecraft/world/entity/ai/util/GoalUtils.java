// Stand-in for Minecraft's GoalUtils: checks goals make on positions a mob might walk to.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public final class GoalUtils {
	private GoalUtils() {
	}

	/** Whether walking to the position costs extra or is barred: anything but open, floored ground. */
	public static boolean hasMalus(PathfinderMob mob, BlockPos pos) {
		// Minecraft reads the path-type malus; this stub checks only water and footing.
		return isWater(mob, pos) || !PathNavigation.isWalkable(mob.level(), pos);
	}

	public static boolean isWater(PathfinderMob mob, BlockPos pos) {
		return mob.level().getFluidState(pos).is(FluidTags.WATER);
	}
}
