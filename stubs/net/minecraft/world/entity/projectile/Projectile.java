// Stand-in for Minecraft's Projectile: an entity shot by an owner that acts on what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
	/**
	 * The owner is held as a direct reference here, while Minecraft's Projectile keeps the owner's
	 * UUID and looks the entity up again, so it can find an owner that has reloaded.
	 */
	private @Nullable Entity owner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void setOwner(@Nullable Entity owner) {
		this.owner = owner;
	}

	public @Nullable Entity getOwner() {
		return owner;
	}

	/** Sets off along the direction at the speed, spread at random by the inaccuracy. */
	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 direction = new Vec3(x, y, z).normalize();
		double spread = 0.0075 * inaccuracy;
		direction = direction.add(random.nextGaussian() * spread, random.nextGaussian() * spread, random.nextGaussian() * spread);
		Vec3 motion = direction.scale(velocity);
		setDeltaMovement(motion);
		setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
		setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
	}

	/** Flies one tick along its motion: acts on the first block or entity in the way, else moves on. */
	protected void flyAndHit() {
		Vec3 from = position();
		Vec3 to = from.add(getDeltaMovement());
		HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
				CollisionContext.of(this)));
		if (hit.getType() != HitResult.Type.MISS) {
			to = hit.getLocation();
		}
		EntityHitResult struck = findHitEntity(from, to);
		if (struck != null) {
			hit = struck;
		}
		if (hit.getType() != HitResult.Type.MISS) {
			onHit(hit);
		}
		if (!isRemoved()) {
			move(MoverType.SELF, getDeltaMovement());
		}
	}

	private @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
		AABB swept = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
		EntityHitResult best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Entity entity : level().getEntities(this, swept, this::canHitEntity)) {
			var point = entity.getBoundingBox().inflate(0.3).clip(from, to);
			if (point.isPresent() && from.distanceToSqr(point.get()) < bestDistance) {
				bestDistance = from.distanceToSqr(point.get());
				best = new EntityHitResult(entity, point.get());
			}
		}
		return best;
	}

	protected boolean canHitEntity(Entity target) {
		return target != owner && target.isAlive() && target.isPickable();
	}

	protected void onHit(HitResult hit) {
		if (hit instanceof EntityHitResult entityHit) {
			onHitEntity(entityHit);
		} else if (hit instanceof BlockHitResult blockHit) {
			onHitBlock(blockHit);
		}
	}

	protected void onHitEntity(EntityHitResult result) {
	}

	/**
	 * This body is empty, while Minecraft's Projectile passes the hit to the struck block's state,
	 * so that blocks such as a target block react to it.
	 */
	protected void onHitBlock(BlockHitResult result) {
	}
}
