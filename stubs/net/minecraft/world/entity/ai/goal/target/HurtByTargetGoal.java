// Stand-in for Minecraft's HurtByTargetGoal: targets whatever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
	private final Class<?>[] toIgnoreDamage;
	private final TargetingConditions conditions = TargetingConditions.forCombat();
	private LivingEntity answered;

	/** Attackers of the ignored kinds are not struck back at. */
	public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
		super(mob, true);
		this.toIgnoreDamage = toIgnoreDamage;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		LivingEntity attacker = mob.getLastHurtByMob();
		// Minecraft's goal keys on the hurt timestamp, so a later hit by the same attacker starts
		// it again; here it does not.
		if (attacker == null || attacker == answered) {
			return false;
		}
		for (Class<?> ignored : toIgnoreDamage) {
			if (ignored.isInstance(attacker)) {
				return false;
			}
		}
		return canAttack(attacker, conditions);
	}

	@Override
	public void start() {
		answered = mob.getLastHurtByMob();
		mob.setTarget(answered);
		targetMob = answered;
		super.start();
	}
}
