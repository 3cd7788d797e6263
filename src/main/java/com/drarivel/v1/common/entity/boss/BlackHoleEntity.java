/*
 * Runs a black hole's tick on both sides: on the client it only spawns swirl particles and
 * returns, while the server ages it, discards it after its lifetime, and each tick re-aims every
 * entity accepted by pulls toward centre() through GravitonRules.pulled. On crush ticks, living
 * entities near the centre take indirect magic damage credited to the shooter, whose entity is
 * looked up from the stored UUID every tick. The hole takes no damage, cannot be picked and is
 * never saved, so it lives only as long as the loaded world does.
 */
package com.drarivel.v1.common.entity.boss;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A short-lived black hole: pulls nearby entities toward its centre with
 * {@link GravitonRules#pulled} every tick and crushes living ones within
 * {@value GravitonRules#CRUSH_RADIUS} of the centre every
 * {@value GravitonRules#CRUSH_PERIOD} ticks. Lasts {@value #LIFETIME} ticks.
 */
public class BlackHoleEntity extends Entity implements GeoEntity {

  public static final int LIFETIME = 100;

  /** Height of the pull centre above the entity's position. */
  public static final double CENTRE_HEIGHT = 1.0;

  public static final RawAnimation SPIN
       = RawAnimation.begin().thenLoop("animation.black_hole.spin");

  private final AnimatableInstanceCache cache
       = GeckoLibUtil.createInstanceCache(this);
  /**
   * Only a UUID is kept; if the owner can't be found in the level on a tick, the shooter is null,
   * so it is not excluded from the pull and the crush has no attacker.
   */
  private @Nullable UUID owner;
  /**
   * Counted only on the server, where the increment comes before the check, so the hole acts on
   * ages 1 to 100 and is discarded on age 101.
   */
  private int age;

  public BlackHoleEntity(EntityType<? extends BlackHoleEntity> type,
      Level level) {
    super(type, level);
    this.noPhysics = true;
    setNoGravity(true);
  }

  /** Opens a black hole centred on the given point, owned by the given entity. */
  public static BlackHoleEntity open(ServerLevel level, Vec3 at,
      @Nullable Entity owner) {
    BlackHoleEntity hole = new BlackHoleEntity(BossEntities.BLACK_HOLE,
        level);
    hole.owner = owner == null ? null : owner.getUUID();
    // The entity sits CENTRE_HEIGHT below the requested point so that centre() returns it exactly:
    // opening at y = 64 puts the entity at y = 63 and the centre back at 64.
    hole.setPos(at.x, at.y - CENTRE_HEIGHT, at.z);
    level.addFreshEntity(hole);
    level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE,
        SoundSource.PLAYERS, 2F, 0.5F);
    return hole;
  }

  /** The point the pull and crush act on. */
  public Vec3 centre() {
    return position().add(0, CENTRE_HEIGHT, 0);
  }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override public void tick() {
    super.tick();
    Vec3 c = centre();
    if (level().isClientSide()) {
      // Inward swirl of particles around the centre.
      for (int i = 0; i < 2; i++) {
        double a = random.nextDouble() * Math.PI * 2;
        // Particles start 2 to 5 blocks out and move inward at 0.3 per tick, which gives the swirl
        // its look.
        double r = 2 + random.nextDouble() * 3;
        level().addParticle(ParticleTypes.REVERSE_PORTAL,
            c.x + Math.cos(a) * r, c.y + (random.nextDouble() - 0.5),
            c.z + Math.sin(a) * r, -Math.cos(a) * 0.3, 0, -Math.sin(a) * 0.3);
      }
      return;
    }
    if (++age > LIFETIME) {
      discard();
      return;
    }
    ServerLevel level = (ServerLevel) level();
    Entity shooter = owner == null ? null : level.getEntity(owner);
    DamageSource crush = level.damageSources().indirectMagic(this, shooter);
    // With CRUSH_PERIOD 10 and ages 1 to 100, crushes land on ages 10, 20, ..., 100, ten in total.
    boolean crushTick = age % GravitonRules.CRUSH_PERIOD == 0;
    // The query box is a cube of half-width PULL_RADIUS; entities in its corners lie beyond the
    // radius, and pulled leaves their velocity unchanged.
    for (Entity e : level.getEntities(this,
        new AABB(c, c).inflate(GravitonRules.PULL_RADIUS),
        e1 -> pulls(e1, shooter))) {
      // Distance is taken from the bounding-box centre, not the feet, for both the pull and the
      // crush test.
      Vec3 at = e.getBoundingBox().getCenter();
      e.setDeltaMovement(GravitonRules.pulled(c, at, e.getDeltaMovement()));
      // Flags the entity so the new velocity is sent to clients, which players need because they
      // move themselves.
      e.hurtMarked = true;
      if (crushTick && e instanceof LivingEntity living
          && GravitonRules.crushes(at.distanceTo(c))) {
        living.hurtServer(level, crush, GravitonRules.CRUSH_DAMAGE);
      }
    }
  }

  /** Every live, non-spectating entity is pulled except the shooter, other
   *  black holes and graviton orbs. */
  boolean pulls(Entity e, @Nullable Entity shooter) {
    return e.isAlive() && e != shooter && !e.isSpectator()
        && !(e instanceof BlackHoleEntity)
        && !(e instanceof GravitonOrbEntity);
  }

  @Override public boolean hurtServer(ServerLevel level, DamageSource source,
      float damage) {
    // Immune to all damage, so the hole always runs its full lifetime.
    return false;
  }

  @Override public boolean isPickable() {
    return false;
  }

  @Override public boolean shouldBeSaved() {
    return false; // not kept across reloads
  }

  @Override protected void readAdditionalSaveData(ValueInput input) {}

  @Override protected void addAdditionalSaveData(ValueOutput output) {}

  @Override public void registerControllers(
      AnimatableManager.ControllerRegistrar controllers) {
    controllers.add(new AnimationController<BlackHoleEntity>("spin", 0,
        test -> test.setAndContinue(SPIN)));
  }

  @Override public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }
}
