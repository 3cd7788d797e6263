// Stand-in for Minecraft's Arrow: a shot arrow that falls as it flies and hurts what it strikes.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

public class Arrow extends Projectile {
	/** Damage per block per tick of speed. */
	private static final double BASE_DAMAGE = 2.0;

	/** Shot by the shooter from just below its eyes; the stacks are the arrow item and the weapon. */
	public Arrow(Level level, LivingEntity shooter, ItemStack pickup, @Nullable ItemStack weapon) {
		super(EntityType.ARROW, level);
		setOwner(shooter);
		setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
	}

	@Override
	public void tick() {
		super.tick();
		flyAndHit();
		setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getGravity(), 0.0));
	}

	@Override
	protected double getDefaultGravity() {
		return 0.05;
	}

	/** Hurts the entity by the arrow's speed, then is spent. */
	@Override
	protected void onHitEntity(EntityHitResult result) {
		if (level() instanceof ServerLevel level) {
			float damage = (float) Math.ceil(getDeltaMovement().length() * BASE_DAMAGE);
			LivingEntity shooter = getOwner() instanceof LivingEntity living ? living : null;
			result.getEntity().hurtServer(level, damageSources().mobProjectile(this, shooter), damage);
		}
		discard();
	}

	/** The stand-in's arrows do not stick; one that hits a block is gone. */
	@Override
	protected void onHitBlock(BlockHitResult result) {
		discard();
	}
}
