// Stand-in for Minecraft's CrossbowItem: drawn over a charge time, it holds one projectile until shot.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class CrossbowItem extends Item {
	/** Ticks of drawing that load the crossbow. */
	private static final int CHARGE_DURATION = 25;
	/** The projectile the crossbow holds while charged. */
	static final DataComponentType<ItemStack> CHARGED_PROJECTILE = DataComponentType.<ItemStack>builder().build();

	public CrossbowItem(Item.Properties properties) {
		super(properties);
	}

	public static boolean isCharged(ItemStack stack) {
		return stack.has(CHARGED_PROJECTILE);
	}

	public static int getChargeDuration(ItemStack stack, LivingEntity entity) {
		// Fixed here; Minecraft shortens it by the stack's Quick Charge enchantment.
		return CHARGE_DURATION;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return getChargeDuration(stack, entity) + 3;
	}

	/** Let go after a full draw: the shooter's projectile for the crossbow goes in. */
	@Override
	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		if (getUseDuration(stack, entity) - timeLeft < getChargeDuration(stack, entity) || isCharged(stack)) {
			return false;
		}
		ItemStack projectile = entity.getProjectile(stack);
		if (projectile.isEmpty()) {
			return false;
		}
		stack.set(CHARGED_PROJECTILE, projectile.copyWithCount(1));
		return true;
	}

	/** Fires the loaded projectile as an arrow, at the target when there is one, else where the shooter looks. */
	public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon,
			float velocity, float inaccuracy, @Nullable LivingEntity target) {
		ItemStack projectile = weapon.set(CHARGED_PROJECTILE, null);
		if (projectile == null || level.isClientSide()) {
			return;
		}
		// Unlike Minecraft, any loaded projectile, firework included, leaves as an arrow here.
		Arrow arrow = new Arrow(level, shooter, projectile, weapon);
		if (target != null) {
			double dx = target.getX() - shooter.getX();
			double dy = target.getY() + target.getBbHeight() / 3.0 - arrow.getY();
			double dz = target.getZ() - shooter.getZ();
			arrow.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, velocity, inaccuracy);
		} else {
			Vec3 view = shooter.getViewVector(1.0F);
			arrow.shoot(view.x, view.y, view.z, velocity, inaccuracy);
		}
		level.addFreshEntity(arrow);
		weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}
}
