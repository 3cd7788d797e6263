package com.drarivel.v1.common.entity.robot;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.jspecify.annotations.Nullable;

/**
 * Occasionally walks the robot out to a random point within its home area, then back toward its post.
 */
public final class RobotPatrolGoal extends Goal {
	static final int INTERVAL = 120;
	/** A patrol only starts while the robot has been idle for fewer ticks than this. */
	public static final int IDLE_LIMIT = 100;

	private final SecurityRobotEntity robot;
	private final double speed;
	/** Whether the last leg walked was the one back toward the post. */
	private boolean lastLegBack;
	/** Whether the chosen leg is the one back toward the post. */
	private boolean back;
	private @Nullable Path path;

	public RobotPatrolGoal(final SecurityRobotEntity robot, final double speed) {
		this.robot = robot;
		this.speed = speed;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		if (this.robot.hasControllingPassenger() || !this.robot.hasHome() || !this.robot.isWithinHome()) {
			return false;
		}
		if (this.robot.getNoActionTime() >= IDLE_LIMIT) {
			return false;
		}
		// reducedTickDelay scales INTERVAL to how often canUse is polled, so on average one patrol
		// starts per INTERVAL ticks.
		if (this.robot.getRandom().nextInt(this.reducedTickDelay(INTERVAL)) != 0) {
			return false;
		}
		// The path is built here so that canUse fails when no leg leads anywhere, and start can
		// reuse it.
		this.path = this.nextLeg();
		return this.path != null;
	}

	private @Nullable Path nextLeg() {
		final var home = this.robot.getHomePosition();
		final double hx = home.getX() + 0.5D;
		final double hz = home.getZ() + 0.5D;
		final var navigation = this.robot.getNavigation();
		// Legs alternate: one out, one back toward the post.
		if (SecurityRules.patrolsBack(this.robot.getX(), this.robot.getZ(), hx, hz, this.lastLegBack)) {
			// If the way back leads nowhere, count it as walked and head out instead.
			final var route = SecurityRules.patrolPoint(this.robot.getX(), this.robot.getZ(),
					hx, hz, this.lastLegBack, 0.0D, 0.0D);
			final var toward = navigation.createPath(route[0], home.getY(), route[1], 0);
			if (this.leads(toward == null ? null : toward.getEndNode())) {
				this.back = true;
				return toward;
			}
			// Marking the back leg as walked makes the next choice an out leg, so the robot is not
			// stuck retrying a route home that goes nowhere.
			this.lastLegBack = true;
		}
		this.back = false;
		final var random = this.robot.getRandom();
		// A random heading in degrees and a random fraction in [0, 1) pick where the out leg aims.
		return outLeg(this.robot, random.nextDouble() * 360.0D, random.nextDouble());
	}

	/**
	 * Tries each patrol turn from the heading and returns the first path that leads away from the
	 * robot, ends inside the home area and rests on firm ground; null if none does.
	 */
	public static @Nullable Path outLeg(final SecurityRobotEntity robot, final double heading,
			final double fraction) {
		final var home = robot.getHomePosition();
		final double hx = home.getX() + 0.5D;
		final double hz = home.getZ() + 0.5D;
		final var navigation = robot.getNavigation();
		// The first turn that gives a usable path wins, so the order of PATROL_TURNS sets which
		// direction is preferred.
		for (final double turn : SecurityRules.PATROL_TURNS) {
			final var route = SecurityRules.patrolOutPoint(hx, hz, heading + turn, fraction);
			final var path = navigation.createPath(route[0], home.getY(), route[1], 0);
			final var endNode = path == null ? null : path.getEndNode();
			// leads already rules out a null endNode, so the asBlockPos calls after it cannot fail
			// on null.
			if (leads(robot, endNode) && robot.isWithinHome(endNode.asBlockPos())
					&& restsOn(robot, endNode.asBlockPos())) {
				return path;
			}
		}
		return null;
	}

	/** Firm ground: no water, no malus. */
	static boolean restsOn(final PathfinderMob robot, final BlockPos at) {
		return !GoalUtils.isWater(robot, at) && !GoalUtils.hasMalus(robot, at);
	}

	private boolean leads(final @Nullable Node endNode) {
		return leads(this.robot, endNode);
	}

	private static boolean leads(final SecurityRobotEntity robot, final @Nullable Node endNode) {
		// A path ending within one block of the robot goes nowhere.
		return endNode != null && endNode.asBlockPos().distManhattan(robot.blockPosition()) > 1;
	}

	@Override
	public boolean canContinueToUse() {
		return !this.robot.getNavigation().isDone() && !this.robot.hasControllingPassenger();
	}

	@Override
	public void start() {
		this.robot.getNavigation().moveTo(this.path, this.speed);
		// Recorded only when the leg starts, so a leg chosen but never started does not flip the
		// alternation.
		this.lastLegBack = this.back;
	}

	@Override
	public void stop() {
		this.robot.getNavigation().stop();
		// Dropping the path means a stale leg is never reused; canUse always builds a fresh one.
		this.path = null;
		super.stop();
	}
}
