package com.drarivel.v1.common.entity.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown orb without gravity that opens a {@link BlackHoleEntity} at its
 * first impact (entity or block), or where it is once its
 * {@value #LIFETIME}-tick fuse runs out.
 */
public class GravitonOrbEntity extends ThrowableProjectile {

  /** Fuse in ticks. */
  public static final int LIFETIME = 40;

  /** Launch speed in blocks per tick. */
  public static final double SPEED = 2.5;

  public GravitonOrbEntity(EntityType<? extends GravitonOrbEntity> type,
      Level level) {
    super(type, level);
  }

  public static GravitonOrbEntity fire(ServerLevel level, Player shooter) {
    GravitonOrbEntity orb = new GravitonOrbEntity(BossEntities.GRAVITON_ORB,
        level);
    orb.setOwner(shooter);
    Vec3 look = shooter.getLookAngle();
    // Spawned 0.8 blocks along the look vector, just below the eyes, so it starts clear of the
    // shooter's hitbox.
    orb.setPos(shooter.getX() + look.x * .8,
        shooter.getEyeY() - 0.15 + look.y * .8, shooter.getZ() + look.z * .8);
    // At 2.5 blocks per tick, the 40-tick fuse carries it up to 100 blocks.
    orb.setDeltaMovement(look.scale(SPEED));
    level.addFreshEntity(orb);
    return orb;
  }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override protected double getDefaultGravity() {
    return 0; // flies straight
  }

  @Override public void tick() {
    super.tick();
    if (level().isClientSide()) {
      level().addParticle(ParticleTypes.REVERSE_PORTAL,
          getX(), getY(), getZ(), 0, 0, 0);
      return;
    }
    // Fuse: opens where it is once the lifetime runs out.
    if (tickCount >= LIFETIME && !isRemoved()) {
      open((ServerLevel) level(), position());
    }
  }

  @Override protected void onHit(HitResult hit) {
    super.onHit(hit);
    // The client gets no hole; isRemoved guards against more than one hit in the same tick.
    if (level() instanceof ServerLevel level && !isRemoved()) {
      open(level, hit.getLocation());
    }
  }

  private void open(ServerLevel level, Vec3 at) {
    BlackHoleEntity.open(level, at, getOwner());
    // The orb is consumed once the hole opens.
    discard();
  }
}
