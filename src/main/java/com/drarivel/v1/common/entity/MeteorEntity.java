/*
 * A meteor that flies in a straight line from a random point above and beside a target block and
 * hits it after a fixed number of ticks. launch sets the start, target and per-tick velocity on
 * the server; the server tick moves the meteor by that velocity, counts down and hands the impact
 * to MeteorImpact before discarding it, while the client tick only spawns trail particles. The
 * target is not written to save data.
 */
package com.drarivel.v1.common.entity;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.world.MeteorImpact;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** One meteor in flight: it falls toward a surface block, then impacts and despawns. */
public class MeteorEntity extends Entity implements GeoEntity {
    /**
     * Looping spin animation played by the single controller registered below.
     */
    public static final RawAnimation SPIN = RawAnimation.begin().thenLoop("animation.meteor.spin");

    /** Ticks from launch to impact. */
    public static final int FLIGHT_TICKS = 60;
    /** The arc starts this high above and this far out from the target. */
    public static final double ENTRY_HEIGHT = 96.0;
    /**
     * With 48 blocks out and 96 up, the path drops two blocks for every block it travels sideways.
     */
    public static final double ENTRY_DISTANCE = 48.0;

    /** Render distance in blocks. */
    static final double RENDER_DISTANCE = 256.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set only by launch; when it is null the meteor was not launched and is discarded on its
     * first server tick.
     */
    private @Nullable BlockPos surface;
    /**
     * Counts down from FLIGHT_TICKS, and the impact fires when it reaches zero.
     */
    private int ticksLeft;

    public MeteorEntity(final EntityType<? extends MeteorEntity> type, final Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Drops a meteor toward the given surface block from a random direction. Server side. */
    public static @Nullable MeteorEntity launch(final ServerLevel level, final BlockPos surface, final RandomSource random) {
        final var meteor = CherryEntities.METEOR.create(level, EntitySpawnReason.EVENT);
        if (meteor == null) {
            return null;
        }
        // Aims at the bottom center of the block above the surface, which is the top face of the
        // surface block.
        final var target = Vec3.atBottomCenterOf(surface.above());
        final var azimuth = random.nextDouble() * Math.PI * 2;
        // The start lies on a 48-block circle around the target at a random azimuth, 96 blocks
        // higher.
        final var start = target.add(
                Math.cos(azimuth) * ENTRY_DISTANCE, ENTRY_HEIGHT, Math.sin(azimuth) * ENTRY_DISTANCE);
        meteor.setPos(start);
        meteor.surface = surface.immutable();
        meteor.ticksLeft = FLIGHT_TICKS;
        // Velocity is the whole offset divided by 60, so 60 steps land exactly on target: 48 / 60
        // = 0.8 blocks sideways and -96 / 60 = -1.6 blocks down per tick.
        meteor.setDeltaMovement(target.subtract(start).scale(1.0 / FLIGHT_TICKS));
        // Returns null when the level refuses the entity, just as when create fails.
        return level.addFreshEntity(meteor) ? meteor : null;
    }

    public @Nullable BlockPos surface() {
        return this.surface;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        // Smooths the client-side position over 3 interpolation steps between server updates.
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            if (this.surface == null) {
                this.discard();
                return;
            }
            final var motion = this.getDeltaMovement();
            // Because noPhysics is set, the position is advanced directly each tick with no
            // collision checks.
            this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
            // The decrement comes first, so the 60th server tick after launch triggers the impact.
            if (--this.ticksLeft <= 0) {
                MeteorImpact.impact(level, this.surface, this.random);
                this.discard();
            }
            return;
        }
        // Client: three trail puffs back along the flight path.
        final var motion = this.getDeltaMovement();
        // The puffs sit 0, 1/3 and 2/3 of one tick's motion behind the meteor, half a block up,
        // each jittered by up to 0.2 blocks on every axis.
        for (var i = 0; i < 3; i++) {
            final var back = i / 3.0;
            this.level().addParticle(
                    CherryParticles.METEOR_TRAIL,
                    this.getX() - motion.x * back + (this.random.nextDouble() - 0.5) * 0.4,
                    this.getY() + 0.5 - motion.y * back + (this.random.nextDouble() - 0.5) * 0.4,
                    this.getZ() - motion.z * back + (this.random.nextDouble() - 0.5) * 0.4,
                    0.0,
                    0.0,
                    0.0);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // Squared comparison: the meteor renders within 256 blocks.
        return distance < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource damageSource, final float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 starts the spin at once, and it keeps looping.
        controllers.add(new AnimationController<>("spin", 0, test -> test.setAndContinue(SPIN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
