package com.drarivel.v1.common.entity.guard;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * The halberd's own melee goal.
 *
 * <p>Runs only in the halberd stance and plays the swing animation on every
 * blow it lands.
 */
public final class GuardHalberdGoal extends MeleeAttackGoal {

	private final GuardVillagerEntity guard;

	GuardHalberdGoal(GuardVillagerEntity guard) {
		super(guard, 1.0, true);
		this.guard = guard;
	}

	@Override
	public boolean canUse() {
		return guard.stance() == GuardStance.HALBERD && super.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		return guard.stance() == GuardStance.HALBERD && super.canContinueToUse();
	}

	@Override
	protected void checkAndPerformAttack(LivingEntity target) {
		// Checked before super runs, since the attack resets the cooldown that this check reads.
		boolean swung = canPerformAttack(target);
		super.checkAndPerformAttack(target);
		if (swung) {
			guard.triggerAnim("action", "swing");
		}
	}
}
