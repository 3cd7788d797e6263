// Stand-in for Minecraft's TargetingConditions: who a mob may pick as a target.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class TargetingConditions {
	private final boolean combat;
	private double range = -1.0;
	private @Nullable Selector selector;

	private TargetingConditions(boolean combat) {
		this.combat = combat;
	}

	/** Conditions for picking something to attack: it must be attackable by the one looking. */
	public static TargetingConditions forCombat() {
		return new TargetingConditions(true);
	}

	/** How far the target may be; negative for no limit. */
	public TargetingConditions range(double range) {
		this.range = range;
		return this;
	}

	public TargetingConditions selector(@Nullable Selector selector) {
		this.selector = selector;
		return this;
	}

	public boolean test(ServerLevel level, @Nullable LivingEntity targeter, LivingEntity target) {
		if (targeter == target || !target.isAlive() || target.isSpectator()) {
			return false;
		}
		if (selector != null && !selector.test(target, level)) {
			return false;
		}
		if (targeter == null) {
			return true;
		}
		if (combat && (!targeter.canAttack(target) || targeter.isAlliedTo(target))) {
			return false;
		}
		// Unlike Minecraft, there is no line-of-sight check here, and range is not shortened for
		// invisible targets.
		return range < 0.0 || targeter.distanceToSqr(target) <= range * range;
	}

	@FunctionalInterface
	public interface Selector {
		boolean test(LivingEntity target, ServerLevel level);
	}
}
