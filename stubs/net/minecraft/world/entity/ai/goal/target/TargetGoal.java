// Stand-in for Minecraft's TargetGoal: a goal that picks and keeps a mob's target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.jspecify.annotations.Nullable;

public abstract class TargetGoal extends Goal {
	/** Ticks a target may stay out of sight before the goal lets go. */
	private static final int UNSEEN_MEMORY_TICKS = 60;

	protected final Mob mob;
	protected final boolean mustSee;
	protected @Nullable LivingEntity targetMob;
	private int unseenTicks;

	public TargetGoal(Mob mob, boolean mustSee) {
		this.mob = mob;
		this.mustSee = mustSee;
	}

	/** Keeps the target while it lives, may be attacked, stays in range and (if asked) in sight. */
	@Override
	public boolean canContinueToUse() {
		LivingEntity target = mob.getTarget();
		if (target == null) {
			target = targetMob;
		}
		if (target == null || !mob.canAttack(target) || mob.isAlliedTo(target)) {
			return false;
		}
		double distance = getFollowDistance();
		if (mob.distanceToSqr(target) > distance * distance) {
			return false;
		}
		if (mustSee) {
			if (mob.getSensing().hasLineOfSight(target)) {
				unseenTicks = 0;
			} else if (++unseenTicks > reducedTickDelay(UNSEEN_MEMORY_TICKS)) {
				return false;
			}
		}
		mob.setTarget(target);
		return true;
	}

	protected double getFollowDistance() {
		return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
	}

	@Override
	public void start() {
		unseenTicks = 0;
	}

	@Override
	public void stop() {
		mob.setTarget(null);
		targetMob = null;
	}

	/** Whether the mob may take the target by these conditions, and see it when it must. */
	protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
		// Unlike Minecraft, this skips the check that the target stands within the mob's
		// restricted home area.
		return target != null && mob.level() instanceof ServerLevel level && conditions.test(level, mob, target)
				&& (!mustSee || mob.getSensing().hasLineOfSight(target));
	}
}
