// Stand-in for Minecraft's CrossbowAttackMob: a mob that charges and fires a crossbow.
package net.minecraft.world.entity.monster;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

public interface CrossbowAttackMob extends RangedAttackMob {
	void setChargingCrossbow(boolean charging);

	@Nullable LivingEntity getTarget();

	/** Called after each volley. */
	void onCrossbowAttackPerformed();

	/** Fires the loaded crossbow in the shooter's hand at its target. */
	default void performCrossbowAttack(LivingEntity shooter, float velocity) {
		InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(shooter, Items.CROSSBOW);
		ItemStack weapon = shooter.getItemInHand(hand);
		if (weapon.getItem() instanceof CrossbowItem crossbow) {
			// Inaccuracy is fixed at 1 here; Minecraft's depends on difficulty.
			crossbow.performShooting(shooter.level(), shooter, hand, weapon, velocity, 1.0F, getTarget());
		}
		onCrossbowAttackPerformed();
	}
}
