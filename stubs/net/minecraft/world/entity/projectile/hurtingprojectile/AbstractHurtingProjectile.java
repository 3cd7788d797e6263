// Stand-in for Minecraft's AbstractHurtingProjectile: a fireball-like shot that flies straight.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
	protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
		super(type, level);
	}

	@Override
	public void tick() {
		super.tick();
		flyAndHit();
		if (shouldBurn()) {
			igniteForTicks(1);
		}
	}

	/** Whether the shot is itself on fire while it flies. */
	protected boolean shouldBurn() {
		return true;
	}
}
