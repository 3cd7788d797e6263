// Stand-in for Minecraft's ThrowableProjectile: a thrown thing that falls and slows as it flies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
		super(type, level);
	}

	@Override
	public void tick() {
		super.tick();
		flyAndHit();
		setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getGravity(), 0.0));
	}

	@Override
	protected double getDefaultGravity() {
		return 0.03;
	}
}
