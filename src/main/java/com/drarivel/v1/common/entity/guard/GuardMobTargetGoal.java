package com.drarivel.v1.common.entity.guard;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * Drive off what wants in: targets the nearest mob that
 * {@code GuardVillagerEntity#wantsToFight} accepts.
 */
public final class GuardMobTargetGoal extends NearestAttackableTargetGoal<Mob> {

	/** How far the guard looks for a mob to fight. */
	public static final double REACH = 16.0;
	/** Random interval between target searches. */
	static final int INTERVAL = 5;

	GuardMobTargetGoal(GuardVillagerEntity guard) {
		// Must see the target, with no nav check; only mobs that wantsToFight accepts are
		// eligible.
		super(guard, Mob.class, INTERVAL, true, false,
			(target, level) -> GuardVillagerEntity.wantsToFight(target));
	}

	/** The guard does not chase a mob farther than {@link #REACH}. */
	@Override
	protected double getFollowDistance() {
		return REACH;
	}
}
