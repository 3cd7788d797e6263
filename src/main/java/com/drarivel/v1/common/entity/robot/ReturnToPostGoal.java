package com.drarivel.v1.common.entity.robot;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/** Walks a robot back to its home block when it has strayed outside its home area. */
public final class ReturnToPostGoal extends Goal {
	/**
	 * Ticks to wait before trying again after a return that fails or stalls beside the robot; 20
	 * ticks is one second.
	 */
	static final int RETRY_TICKS = 20;

	private final SecurityRobotEntity robot;
	private final double speed;
	/**
	 * Long.MIN_VALUE lets the first check pass at once.
	 */
	private long retryAt = Long.MIN_VALUE;

	public ReturnToPostGoal(final SecurityRobotEntity robot, final double speed) {
		this.robot = robot;
		this.speed = speed;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		return this.robot.hasHome()
				&& !this.robot.isWithinHome()
				&& this.robot.level().getGameTime() >= this.retryAt;
	}

	@Override
	public boolean canContinueToUse() {
		// Ends as soon as navigation is done, reached or given up, so canUse decides whether
		// another attempt is due.
		return !this.robot.getNavigation().isDone();
	}

	@Override
	public void start() {
		final var navigation = this.robot.getNavigation();
		final var post = this.robot.getHomePosition();
		// Path straight to the post; if that fails while on the ground, try a shorter hop toward it.
		final double x0 = post.getX() + 0.5D;
		final double y = post.getY();
		final double z0 = post.getZ() + 0.5D;
		boolean began = navigation.moveTo(x0, y, z0, this.speed);
		// Only a robot on the ground gets the shorter hop.
		if (!began && this.robot.onGround()) {
			final var step = SecurityRules.returnHop(this.robot.getX(), this.robot.getY(), this.robot.getZ(),
					x0, y, z0);
			began = navigation.moveTo(step[0], step[1], step[2], this.speed);
		}
		// A path that cannot reach the post and ends beside the robot leaves it stuck; wait before retrying.
		final var path = navigation.getPath();
		final var end = path == null ? null : path.getEndNode();
		final boolean partial = path != null && !path.canReach() && end != null
				&& end.asBlockPos().distManhattan(this.robot.blockPosition()) <= 1;
		// Failure in midair sets no delay, so the return is tried again on the next check.
		if ((!began && this.robot.onGround()) || partial) {
			this.retryAt = this.robot.level().getGameTime() + RETRY_TICKS;
		}
	}
}
