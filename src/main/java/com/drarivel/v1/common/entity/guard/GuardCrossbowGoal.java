/*
 * Drives a guard in crossbow stance through a load, wait and fire cycle against its current
 * target, run every tick while it holds a crossbow and its target is alive. Each tick first
 * decides whether to close in or stand, then advances the state machine UNCHARGED, CHARGING,
 * CHARGED, READY_TO_ATTACK; firing is gated by looses. The state field outlives stop, which only
 * knocks CHARGING back to UNCHARGED, and start re-reads the held crossbow's charge.
 */
package com.drarivel.v1.common.entity.guard;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * Shoot from stand: the vanilla crossbow goal, with these rules written into
 * it.
 */
public final class GuardCrossbowGoal extends Goal {

	private static final double SPEED = 1.0;
	private static final int SEE_TICKS = 5;
	/** Extra room around a bystander's box when checking the lane. */
	private static final double FRIEND_MARGIN = 0.3;

	private final GuardVillagerEntity guard;
	private State state = State.UNCHARGED;
	private int seeTime;
	private int attackDelay;
	private int updatePathDelay;

	private enum State {
		UNCHARGED, CHARGING, CHARGED, READY_TO_ATTACK
	}

	GuardCrossbowGoal(GuardVillagerEntity guard) {
		this.guard = guard;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return guard.stance() == GuardStance.CROSSBOW
			&& validTarget()
			&& guard.isHolding(Items.CROSSBOW);
	}

	@Override
	public boolean canContinueToUse() {
		return canUse();
	}

	private boolean validTarget() {
		var target = guard.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public void start() {
		guard.setAggressive(true);
		state = CrossbowItem.isCharged(crossbow()) ? State.READY_TO_ATTACK : State.UNCHARGED;
	}

	@Override
	public void stop() {
		guard.setAggressive(false);
		seeTime = 0;
		attackDelay = 0;
		if (guard.isUsingItem() && guard.getUseItem().is(Items.CROSSBOW)) {
			guard.stopUsingItem();
		}
		guard.setChargingCrossbow(false);
		if (state == State.CHARGING) {
			state = State.UNCHARGED;
		}
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		var target = guard.getTarget();
		if (target == null) {
			return;
		}
		boolean seen = guard.getSensing().hasLineOfSight(target);
		// seeTime counts consecutive ticks in sight as positive and out of sight as negative; when
		// sight flips it restarts from zero, so three seen ticks then one unseen give 3, then -1.
		if (seen != seeTime > 0) {
			seeTime = 0;
		}
		seeTime += seen ? 1 : -1;

		double distanceSqr = guard.distanceToSqr(target);
		double range = GuardRules.CROSSBOW_ATTACK_RADIUS;
		// Close in while out of range or not yet seen for long enough.
		boolean approach = (distanceSqr > range * range || seeTime < SEE_TICKS) && attackDelay == 0;
		if (approach) {
			// Repaths only when the sampled delay runs out, not on every tick.
			if (--updatePathDelay <= 0) {
				guard.getNavigation().moveTo(target, state == State.UNCHARGED ? SPEED : SPEED * 0.5);
				updatePathDelay = RangedCrossbowAttackGoal.PATHFINDING_DELAY_RANGE.sample(guard.getRandom());
			}
		} else {
			// Zeroing makes the next approach repath on its first tick.
			updatePathDelay = 0;
			guard.getNavigation().stop();
		}

		guard.getLookControl().setLookAt(target, 30, 30);

		switch (state) {
			case UNCHARGED -> {
				// Charging starts only once the guard stands still in range and in sight.
				if (!approach) {
					guard.startUsingItem(ProjectileUtil.getWeaponHoldingHand(guard, Items.CROSSBOW));
					state = State.CHARGING;
					guard.setChargingCrossbow(true);
				}
			}
			case CHARGING -> {
				// An interrupted use drops the goal back to UNCHARGED.
				if (!guard.isUsingItem()) {
					state = State.UNCHARGED;
				}
				var used = guard.getUseItem();
				if (guard.getTicksUsingItem() >= CrossbowItem.getChargeDuration(used, guard)) {
					guard.releaseUsingItem();
					state = State.CHARGED;
					// Waits 20 to 39 ticks between loading and shooting.
					attackDelay = 20 + guard.getRandom().nextInt(20);
					guard.setChargingCrossbow(false);
				}
			}
			case CHARGED -> {
				attackDelay--;
				if (attackDelay == 0) {
					state = State.READY_TO_ATTACK;
				}
			}
			case READY_TO_ATTACK -> {
				// When the shot is not allowed the state stays ready, so it retries on the next
				// tick.
				if (looses(guard, target, seen)) {
					guard.performRangedAttack(target, 1.0F);
					state = State.UNCHARGED;
				}
			}
		}
	}

	private ItemStack crossbow() {
		return guard.getItemInHand(ProjectileUtil.getWeaponHoldingHand(guard, Items.CROSSBOW));
	}

	/**
	 * May the bolt go? Only with the target in sight, a clear lane, and a
	 * creeper far enough away that it cannot blow up on the guard.
	 */
	public static boolean looses(GuardVillagerEntity guard, LivingEntity target, boolean seen) {
		return seen
			&& clearShot(guard, target)
			&& GuardRules.mayShoot(guard.distanceTo(target), target instanceof Creeper);
	}

	/**
	 * True when nothing alive that the guard must not hurt stands in the lane
	 * from its eyes to the center of the target's box.
	 */
	static boolean clearShot(GuardVillagerEntity guard, LivingEntity target) {
		var from = guard.getEyePosition();
		var to = target.getBoundingBox().getCenter();
		// The one-block inflated box around the whole segment only gathers candidates; the exact
		// lane test is the clip below.
		var lane = new AABB(from, to).inflate(1.0);
		var bystanders = guard.level().getEntitiesOfClass(LivingEntity.class, lane,
			other -> other != guard
				&& other != target
				&& other.isAlive()
				&& mustNotBeHit(guard, other));
		for (var other : bystanders) {
			// A bystander blocks the shot when the segment from eye to target center passes
			// through its box grown by FRIEND_MARGIN.
			if (other.getBoundingBox().inflate(FRIEND_MARGIN).clip(from, to).isPresent()) {
				return false;
			}
		}
		return true;
	}

	private static boolean mustNotBeHit(GuardVillagerEntity guard, LivingEntity other) {
		return !guard.mayHurt(other);
	}
}
