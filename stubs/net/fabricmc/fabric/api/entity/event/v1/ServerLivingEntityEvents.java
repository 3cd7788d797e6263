// Stand-in for Fabric's ServerLivingEntityEvents: lets listeners cancel damage before it is dealt.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
	/** False from any listener cancels the damage; the listeners after it are not asked. */
	public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners -> (entity, source, amount) -> {
		for (AllowDamage listener : listeners) {
			if (!listener.allowDamage(entity, source, amount)) {
				return false;
			}
		}
		return true;
	});

	private ServerLivingEntityEvents() {
	}

	@FunctionalInterface
	public interface AllowDamage {
		boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
	}
}
