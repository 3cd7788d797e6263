// Stand-in for Minecraft's MoveTowardsTargetGoal: walks a mob toward its target while it is near enough.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

import org.jspecify.annotations.Nullable;

public class MoveTowardsTargetGoal extends Goal {
	private final PathfinderMob mob;
	private final double speedModifier;
	private final float within;
	private @Nullable LivingEntity target;

	public MoveTowardsTargetGoal(PathfinderMob mob, double speedModifier, float within) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.within = within;
		setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		// Minecraft's goal walks to a random spot toward the target; this stub paths straight to
		// the target.
		target = mob.getTarget();
		return target != null && mob.distanceToSqr(target) <= within * within;
	}

	@Override
	public boolean canContinueToUse() {
		return !mob.getNavigation().isDone() && target != null && target.isAlive()
				&& mob.distanceToSqr(target) < within * within;
	}

	@Override
	public void start() {
		if (target != null) {
			mob.getNavigation().moveTo(target, speedModifier);
		}
	}

	@Override
	public void stop() {
		target = null;
	}
}
