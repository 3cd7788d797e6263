package com.drarivel.v1.common.entity.guard;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.pathfinder.Path;

import org.jspecify.annotations.Nullable;

/**
 * Walk home when the guard is outside it.
 */
public final class GuardReturnToVillageGoal extends Goal {

	/** How much closer to home each leg has to end. */
	public static final double CLOSER = 1.0;
	/** Ticks to wait before searching for a route again. */
	public static final int RETRY_TICKS = 20;

	private final GuardVillagerEntity guard;
	private final double speed;
	private long retryAt = Long.MIN_VALUE;
	private @Nullable Path path;

	GuardReturnToVillageGoal(GuardVillagerEntity guard, double speed) {
		this.guard = guard;
		this.speed = speed;
		setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		if (!guard.hasHome() || guard.isWithinHome()
			|| guard.level().getGameTime() < retryAt) {
			return false;
		}
		path = wayHome(guard);
		// Failures while falling or airborne do not start the pause, so the guard retries as soon
		// as it lands.
		if (path == null && canPath(guard)) {
			// No route from here: try again after a pause.
			retryAt = guard.level().getGameTime() + RETRY_TICKS;
		}
		return path != null;
	}

	/**
	 * A path along one of {@link GuardRules#HOMEWARD_TURNS} that ends at least
	 * {@link #CLOSER} nearer home than the guard stands, on a block without a
	 * malus; failing that, a shorter hop in the same direction. A path ending on
	 * a malus block is only taken while the guard is in water.
	 */
	public static @Nullable Path wayHome(GuardVillagerEntity guard) {
		var bell = guard.getHomePosition();
		double hx = bell.getX() + 0.5;
		double hz = bell.getZ() + 0.5;
		double now = Math.hypot(guard.getX() - hx, guard.getZ() - hz);
		// First path found that ends on a malus block.
		@Nullable Path malusPath = null;
		for (var turn : GuardRules.HOMEWARD_TURNS) {
			double[] to = GuardRules.homewardPoint(guard.getX(), guard.getZ(), hx, hz, turn);
			// Accuracy 1 accepts an end within one block of the point.
			var path = guard.getNavigation().createPath(to[0], guard.getY(), to[1], 1);
			var end = path == null ? null : path.getEndNode();
			if (end == null) {
				continue;
			}
			// A leg must end at least CLOSER nearer home, for example within 19 blocks when the
			// guard stands 20 away.
			if (Math.hypot(end.x + 0.5 - hx, end.z + 0.5 - hz) > now - CLOSER) {
				continue;
			}
			// Ends on a malus block: remember it and try a shorter hop.
			if (!stopsOn(guard, end.asBlockPos())) {
				if (malusPath == null) {
					malusPath = path;
				}
				// Same turn, with the leg cut to HOMEWARD_SHORT_HOP.
				double[] shorter = GuardRules.homewardPoint(guard.getX(), guard.getZ(), hx, hz, turn,
					GuardRules.HOMEWARD_SHORT_HOP);
				var shortPath = guard.getNavigation().createPath(shorter[0], guard.getY(), shorter[1], 1);
				var shortEnd = shortPath == null ? null : shortPath.getEndNode();
				if (shortEnd == null
					|| Math.hypot(shortEnd.x + 0.5 - hx, shortEnd.z + 0.5 - hz) > now - CLOSER
					|| !stopsOn(guard, shortEnd.asBlockPos())) {
					continue;
				}
				return shortPath;
			}
			return path;
		}
		// Fall back to the malus path only while swimming.
		return malusPath != null && swimsOn(guard) ? malusPath : null;
	}

	static boolean swimsOn(GuardVillagerEntity guard) {
		return guard.isInWater();
	}

	/** Whether the guard may stop on the block: it carries no pathfinding malus. */
	static boolean stopsOn(GuardVillagerEntity guard, BlockPos at) {
		return !GoalUtils.hasMalus(guard, at);
	}

	/** Whether the mob is in a state where a failed path search counts. */
	static boolean canPath(Mob mob) {
		return mob.onGround() || mob.isInLiquid() || mob.isPassenger();
	}

	@Override
	public boolean canContinueToUse() {
		// Ends when navigation is done; canUse then plans the next leg while the guard is still
		// outside home.
		return !guard.getNavigation().isDone();
	}

	@Override
	public void start() {
		guard.getNavigation().moveTo(path, speed);
	}

	@Override
	public void stop() {
		path = null;
	}
}
