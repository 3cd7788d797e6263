// Stand-in for Minecraft's LookAtPlayerGoal: now and then a mob watches the nearest entity of a kind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
	/** Chance per check that the mob starts looking. */
	private static final float PROBABILITY = 0.02F;

	protected final Mob mob;
	private final Class<? extends LivingEntity> lookAtType;
	private final float lookDistance;
	private @Nullable LivingEntity lookAt;
	private int lookTime;

	public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
		this.mob = mob;
		this.lookAtType = lookAtType;
		this.lookDistance = lookDistance;
		setFlags(EnumSet.of(Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		if (mob.getRandom().nextFloat() >= PROBABILITY) {
			return false;
		}
		lookAt = mob.getTarget() != null ? mob.getTarget() : nearest();
		return lookAt != null;
	}

	/**
	 * Players are searched for in the same box as any other kind, with only an alive check;
	 * Minecraft's goal finds them through targeting conditions instead.
	 */
	private @Nullable LivingEntity nearest() {
		LivingEntity best = null;
		for (LivingEntity candidate : mob.level().getEntitiesOfClass(lookAtType,
				mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob && e.isAlive())) {
			if (best == null || mob.distanceToSqr(candidate) < mob.distanceToSqr(best)) {
				best = candidate;
			}
		}
		return best;
	}

	@Override
	public boolean canContinueToUse() {
		return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
	}

	@Override
	public void start() {
		lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40));
	}

	@Override
	public void stop() {
		lookAt = null;
	}

	@Override
	public void tick() {
		if (lookAt != null) {
			mob.getLookControl().setLookAt(lookAt);
			lookTime--;
		}
	}
}
