package com.drarivel.v1.common.entity.robot;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Holds the robot still and turns its head toward the current {@link RobotSentry#facing} target.
 * It runs in every state other than {@link SentryState#SCAN}.
 */
final class RobotSentryGoal extends Goal {
	/** Maximum head turn, in degrees per tick, while facing a target. */
	static final float TURN_SPEED = 30.0F;

	private final SecurityRobotEntity robot;

	RobotSentryGoal(final SecurityRobotEntity robot) {
		this.robot = robot;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// Any state other than SCAN takes MOVE and LOOK, so patrol and return-to-post goals that
		// want MOVE cannot run at the same time.
		return this.robot.sentryState() != SentryState.SCAN;
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		this.robot.getNavigation().stop();
	}

	@Override
	public void tick() {
		// Stopping navigation again each tick stops any path another source set after start.
		this.robot.getNavigation().stop();
		final var facing = this.robot.facing();
		if (facing != null) {
			this.robot.getLookControl().setLookAt(facing, TURN_SPEED, TURN_SPEED);
		}
	}
}
