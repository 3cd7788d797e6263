package com.drarivel.v1.common.entity.guard;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Shield up against an emergency threat for a short while, then cool down.
 */
public final class GuardShieldGoal extends Goal {

	private final GuardVillagerEntity guard;
	private long readyAt = Long.MIN_VALUE;
	private int ticks;
	private @Nullable LivingEntity threat;

	GuardShieldGoal(GuardVillagerEntity guard) {
		this.guard = guard;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// The cooldown and the shield in the offhand are checked before any entity search.
		if (guard.level().getGameTime() < readyAt || !guard.getOffhandItem().is(Items.SHIELD)) {
			return false;
		}
		threat = threat(guard);
		return threat != null;
	}

	/** The thing worth stopping: a swelling creeper in reach, or whatever the
	 *  guard is fighting, when {@link GuardRules#emergency} says it is close
	 *  enough to bother. */
	static @Nullable LivingEntity threat(GuardVillagerEntity guard) {
		var swell = swellingCreeper(guard);
		if (swell != null) {
			return swell;
		}
		var target = guard.getTarget();
		return target != null && target.isAlive() && emergency(guard, target) ? target : null;
	}

	static @Nullable Creeper swellingCreeper(GuardVillagerEntity guard) {
		Creeper nearest = null;
		double nearestDistance = Double.POSITIVE_INFINITY;
		// The box is sized by SWELL_REACH; emergency then checks the true distance against the
		// same limit.
		for (var creeper : guard.level().getEntitiesOfClass(
			Creeper.class, guard.getBoundingBox().inflate(GuardRules.SWELL_REACH),
			c -> c.isAlive() && c.getSwellDir() > 0)) {
			double distance = guard.distanceTo(creeper);
			if (distance < nearestDistance) {
				double health = guard.getHealth() / guard.getMaxHealth();
				// Health does not matter here, because a swelling creeper within SWELL_REACH alone
				// makes an emergency.
				if (GuardRules.emergency(health, distance, false, 0.0, true)) {
					nearest = creeper;
					nearestDistance = distance;
				}
			}
		}
		return nearest;
	}

	/** Whether the target is an emergency: low health up close, a bow, crossbow
	 *  or ravager facing the guard, or a swelling creeper. */
	static boolean emergency(GuardVillagerEntity guard, LivingEntity target) {
		boolean ranged = target.isHolding(Items.BOW)
			|| target.isHolding(Items.CROSSBOW)
			|| target instanceof Ravager;
		// Points from the target's eyes to the guard's eyes; facing is the cosine, and 0.866 means
		// within about 30 degrees.
		var toGuard = guard.getEyePosition().subtract(target.getEyePosition()).normalize();
		double facing = target.getViewVector(1.0F).dot(toGuard);
		boolean swelling = target instanceof Creeper creeper && creeper.getSwellDir() > 0;
		return GuardRules.emergency(guard.getHealth() / guard.getMaxHealth(), guard.distanceTo(target),
			ranged, facing, swelling);
	}

	@Override
	public boolean canContinueToUse() {
		// Ends when time runs out or the off-hand is no longer in use.
		return ticks > 0 && guard.isUsingItem()
			&& guard.getUsedItemHand() == InteractionHand.OFF_HAND;
	}

	@Override
	public void start() {
		guard.getNavigation().stop();
		guard.startUsingItem(InteractionHand.OFF_HAND);
		guard.setShieldRaised(true);
		ticks = GuardRules.SHIELD_TICKS;
		lookAtThreat();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		ticks--;
		lookAtThreat();
	}

	/** Face the threat, or the target once the threat is gone. */
	private void lookAtThreat() {
		// A dead threat is replaced by the current target, if there is one.
		var facing = threat != null && threat.isAlive() ? threat : guard.getTarget();
		if (facing != null) {
			guard.getLookControl().setLookAt(facing, 30.0F, 30.0F);
		}
	}

	@Override
	public void stop() {
		if (guard.isUsingItem() && guard.getUsedItemHand() == InteractionHand.OFF_HAND) {
			guard.stopUsingItem();
		}
		guard.setShieldRaised(false);
		ticks = 0;
		threat = null;
		// Cooldown before the shield can go up again.
		readyAt = guard.level().getGameTime() + GuardRules.SHIELD_COOLDOWN;
	}
}
