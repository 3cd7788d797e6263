// Stand-in for Minecraft's ProjectileUtil: helpers for shooters.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
	private ProjectileUtil() {
	}

	/**
	 * The nearest entity the line from {@code from} to {@code to} passes through, among those in the
	 * area that pass the filter, no farther than the square root of {@code maxDistanceSqr}; an
	 * entity whose box holds {@code from} is hit right there. Null when there is none.
	 */
	public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
			Predicate<Entity> filter, double maxDistanceSqr) {
		double best = maxDistanceSqr;
		Entity hit = null;
		Vec3 hitAt = null;
		for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
			AABB box = entity.getBoundingBox();
			Optional<Vec3> clip = box.contains(from) ? Optional.of(from) : box.clip(from, to);
			if (clip.isPresent()) {
				double distance = from.distanceToSqr(clip.get());
				if (distance <= best) {
					best = distance;
					hit = entity;
					hitAt = clip.get();
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit, hitAt);
	}

	/** The hand holding the weapon: the main hand when it holds one, else the off hand. */
	public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Item weapon) {
		return shooter.getMainHandItem().is(weapon) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
	}
}
