// Stand-in for Minecraft's ProjectileUtil: helpers for shooters.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class ProjectileUtil {
	private ProjectileUtil() {
	}

	/** The hand holding the weapon: the main hand when it holds one, else the off hand. */
	public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Item weapon) {
		return shooter.getMainHandItem().is(weapon) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
	}
}
