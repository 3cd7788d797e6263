/*
 * Picks as target the nearest living server player among the ledger's active offenders at the
 * guard's home, if the guard may target them. canUse records the choice in candidate, start hands
 * it to the mob, and canContinueToUse lets go once stillOffending says the player is no longer
 * offending.
 */
package com.drarivel.v1.common.entity.guard;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Go for the nearest player that {@link VillageGuardLedger} lists as an active
 * offender at the guard's home.
 */
public final class GuardOffenderTargetGoal extends TargetGoal {

	private final GuardVillagerEntity guard;
	private @Nullable ServerPlayer candidate;

	GuardOffenderTargetGoal(GuardVillagerEntity guard) {
		super(guard, false);
		this.guard = guard;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		// Cleared first so a player from an earlier check is not kept when this one finds nobody.
		candidate = null;
		var home = guard.home();
		if (home.isEmpty() || !(guard.level() instanceof ServerLevel level)) {
			return false;
		}
		var ledger = VillageGuardLedger.get(level);
		// Only players within 48 blocks count, since 48 squared is 2304; with <=, a later player
		// at an equal distance replaces an earlier one.
		double best = 48.0 * 48.0;
		for (var id : ledger.activeOffenders(home.get(), level.getGameTime())) {
			var player = level.getPlayerByUUID(id);
			if (!(player instanceof ServerPlayer sp) || !sp.isAlive() || !guard.mayTarget(sp)) {
				continue;
			}
			double d = guard.distanceToSqr(sp);
			if (d <= best) {
				best = d;
				candidate = sp;
			}
		}
		return candidate != null;
	}

	@Override
	public void start() {
		mob.setTarget(candidate);
		super.start();
	}

	@Override
	public boolean canContinueToUse() {
		// Let go once the player no longer counts as offending.
		return super.canContinueToUse()
			&& mob.getTarget() instanceof Player player
			&& guard.stillOffending(player);
	}

	@Override
	public void stop() {
		super.stop();
		candidate = null;
	}
}
