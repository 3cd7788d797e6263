// Stand-in for Minecraft's MeleeAttackGoal: chases the target and hits it when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
	/** Ticks between blows. */
	private static final int ATTACK_INTERVAL = 20;

	protected final PathfinderMob mob;
	private final double speedModifier;
	private final boolean followingTargetEvenIfNotSeen;
	private int ticksUntilNextPathRecalculation;
	private int ticksUntilNextAttack;

	public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = mob.getTarget();
		return target != null && target.isAlive()
				&& (mob.isWithinMeleeAttackRange(target) || mob.getNavigation().createPath(target, 0) != null);
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = mob.getTarget();
		// With followingTargetEvenIfNotSeen set, Minecraft's goal also stops once the target
		// leaves the mob's home area; this stub has no such check.
		if (target == null || !target.isAlive() || !mob.canAttack(target)) {
			return false;
		}
		return followingTargetEvenIfNotSeen || !mob.getNavigation().isDone();
	}

	@Override
	public void start() {
		LivingEntity target = mob.getTarget();
		if (target != null) {
			mob.getNavigation().moveTo(target, speedModifier);
		}
		mob.setAggressive(true);
		ticksUntilNextPathRecalculation = 0;
		ticksUntilNextAttack = 0;
	}

	@Override
	public void stop() {
		mob.setAggressive(false);
		mob.getNavigation().stop();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void tick() {
		LivingEntity target = mob.getTarget();
		if (target == null) {
			return;
		}
		mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
		// Minecraft's goal repaths only while the target is seen or followed unseen, and waits
		// longer when it is far; this stub repaths every 4 to 10 ticks regardless.
		if (--ticksUntilNextPathRecalculation <= 0) {
			ticksUntilNextPathRecalculation = 4 + mob.getRandom().nextInt(7);
			mob.getNavigation().moveTo(target, speedModifier);
		}
		ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
		checkAndPerformAttack(target);
	}

	/** Strikes when the cooldown is over, the target is in reach and in sight. */
	protected void checkAndPerformAttack(LivingEntity target) {
		if (canPerformAttack(target)) {
			ticksUntilNextAttack = adjustedTickDelay(ATTACK_INTERVAL);
			if (mob.level() instanceof ServerLevel level) {
				mob.doHurtTarget(level, target);
			}
		}
	}

	protected boolean canPerformAttack(LivingEntity target) {
		return ticksUntilNextAttack <= 0 && mob.isWithinMeleeAttackRange(target) && mob.getSensing().hasLineOfSight(target);
	}
}
