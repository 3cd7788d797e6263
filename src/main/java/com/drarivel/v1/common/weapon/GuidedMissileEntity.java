package com.drarivel.v1.common.weapon;

import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.entity.CherryEntities;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * A guided missile in flight — server-authoritative, GeckoLib-rendered. The
 * server flies it with {@link MissileGuidance} in sub-steps swept against
 * world geometry and the target; the client adds an exhaust trail while the
 * motor burns. Detonation hands off to {@link Warhead} with the shooter and
 * the launching aircraft.
 */
public class GuidedMissileEntity extends Entity implements GeoEntity {
    /** Render distance, in blocks. */
    static final double RENDER_DISTANCE = 512.0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private MissileGuidance.State state = new MissileGuidance.State(Vec3.ZERO, Vec3.ZERO, 0.0);
    private int targetId = -1;
    /** The launching aircraft, passed to the warhead on detonation. */
    private int launcherId = -1;
    private int shooterId = -1;
    private boolean guided = true;

    public GuidedMissileEntity(EntityType<? extends GuidedMissileEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // flight integrates through the world, not collision
    }

    /**
     * Create a missile on the rail: position and velocity are the launch
     * point's, the orientation the initial velocity's — the seeker takes over
     * next tick. Returns null if the entity could not be created or added.
     */
    public static @Nullable GuidedMissileEntity launch(ServerLevel level, Vec3 origin, Vec3 velocity,
                                                       Entity launcher, @Nullable Entity shooter,
                                                       Entity target) {
        GuidedMissileEntity missile = CherryEntities.GUIDED_MISSILE.create(level, EntitySpawnReason.EVENT);
        if (missile == null) {
            return null;
        }
        missile.state = new MissileGuidance.State(origin, velocity, 0.0);
        missile.targetId = target.getId();
        missile.launcherId = launcher.getId();
        missile.shooterId = shooter == null ? -1 : shooter.getId();
        missile.snapTo(origin.x, origin.y, origin.z, yawOf(velocity), pitchOf(velocity));
        // Delta movement is stored per tick, and 0.05 equals one twentieth of a second. The client
        // plume reads it right from spawn.
        missile.setDeltaMovement(velocity.scale(0.05)); // the plume streams from the first tick
        return level.addFreshEntity(missile) ? missile : null;
    }

    /** What the missile steers toward: a platform's own aim point, otherwise the bounding box centre. */
    public static Vec3 aimPoint(Entity target) {
        return target instanceof WeaponPlatform platform
                ? platform.aimPoint() : target.getBoundingBox().getCenter();
    }

    /** The target's velocity in blocks per second: a platform's own, otherwise from the last tick's movement. */
    static Vec3 velocityOf(Entity target) {
        return target instanceof WeaponPlatform platform
                ? platform.platformVelocity()
                : new Vec3(target.getX() - target.xo, target.getY() - target.yo,
                        target.getZ() - target.zo).scale(20.0);
    }

    // ------------------------------------------------------------- dynamics

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** Clients interpolate linearly between the positions the server sends. */
    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server flies the missile. The client just draws the exhaust and runs the client
        // hooks.
        if (level() instanceof ServerLevel serverLevel) {
            fly(serverLevel);
        } else {
            if (motorBurning()) {
                // cheap plume: a few exhaust puffs along the last tick's path
                net.minecraft.world.phys.Vec3 vel = getDeltaMovement();
                for (int i = 0; i < 3; i++) {
                    double back = i / 3.0;
                    level().addParticle(ParticleTypes.CLOUD, getX() - vel.x * back,
                            getY() - vel.y * back, getZ() - vel.z * back, 0.0, 0.0, 0.0);
                }
            }
            CherryClientHooks.missileClientTick.accept(this);
        }
    }

    public boolean motorBurning() {
        // A tick is 0.05 s, so with a 0.8 s burn the plume shows for the first 16 ticks.
        return tickCount * 0.05 < MissileGuidance.GUIDED_MISSILE.burnSeconds();
    }

    /** Ten guidance sub-steps per tick, swept against world geometry and the target. */
    private void fly(ServerLevel level) {
        MissileGuidance.Spec spec = MissileGuidance.GUIDED_MISSILE;
        // Once the missile goes unguided it stays that way, even if the target id resolves again
        // later.
        Entity target = guided ? level.getEntity(targetId) : null;
        if (target == null || target.isRemoved()) {
            guided = false; // ballistic from the last commanded velocity
            target = null;
        }
        // Target motion is sampled once per tick and extrapolated linearly across the sub-steps.
        Vec3 targetStart = target == null ? Vec3.ZERO : aimPoint(target);
        Vec3 targetVelocity = target == null ? Vec3.ZERO : velocityOf(target);
        double h = MissileGuidance.STEP_SECONDS;

        for (int i = 0; i < MissileGuidance.STEPS_PER_TICK; i++) {
            Vec3 targetNow = targetStart.add(targetVelocity.scale(i * h));
            Vec3 lateral = target == null ? Vec3.ZERO
                    : MissileGuidance.command(spec, state, targetNow, targetVelocity);
            MissileGuidance.State next = MissileGuidance.step(spec, state, lateral, h);

            // Terrain is checked before the fuse, so a chord that crosses a block detonates at the
            // block even when the target lies beyond it.
            BlockHitResult block = level.clip(new ClipContext(state.position(), next.position(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (block.getType() != HitResult.Type.MISS) {
                detonate(level, block.getLocation());
                return;
            }
            // The fuse stays inert until armingSeconds. Only terrain or the lifetime can end
            // flight before then.
            Vec3 fuse = target != null && next.age() >= spec.armingSeconds()
                    ? fused(spec, target, state.position(), next.position(), targetVelocity, i * h, h)
                    : null;
            if (fuse != null) {
                detonate(level, fuse);
                return;
            }
            if (next.age() >= spec.lifetimeSeconds()) {
                detonate(level, next.position());
                return;
            }
            state = next;
        }
        // Drop the missile once the point a tick ahead is no longer entity-ticking.
        Vec3 ahead = state.position().add(state.velocity().scale(MissileGuidance.STEPS_PER_TICK
                * MissileGuidance.STEP_SECONDS));
        // Runs after the sub-steps. A missile heading into non-ticking chunks is discarded without
        // detonating.
        if (!level.isPositionEntityTicking(BlockPos.containing(ahead))) {
            discard();
            return;
        }
        // Publish position, orientation and per-tick motion for the client.
        Vec3 velocity = state.velocity();
        setPos(state.position());
        setYRot(yawOf(velocity));
        setXRot(pitchOf(velocity));
        // Velocity is in blocks per second. Scaling by 0.05 gives blocks per tick for the client
        // plume and interpolation.
        setDeltaMovement(velocity.scale(0.05));
    }

    /**
     * The proximity fuse. For platforms: closest approach between the
     * sub-step chord and each hull point moved along the target's sub-step
     * path; otherwise the chord against the target box, moved to the
     * sub-step's end and inflated by the fuse radius. Returns the detonation
     * point, or null while the round is still clear.
     */
    static @Nullable Vec3 fused(MissileGuidance.Spec spec, Entity target, Vec3 missileFrom, Vec3 missileTo,
                                Vec3 targetVelocity, double offset, double h) {
        Vec3 shiftFrom = targetVelocity.scale(offset);
        Vec3 shiftTo = targetVelocity.scale(offset + h);
        if (target instanceof WeaponPlatform platform) {
            double nearest = Double.POSITIVE_INFINITY;
            double at = 0.0;
            for (Vec3 point : platform.hullPoints()) {
                double s = MissileGuidance.closestApproachFraction(missileFrom, missileTo,
                        point.add(shiftFrom), point.add(shiftTo));
                double distance = missileFrom.lerp(missileTo, s)
                        .distanceTo(point.add(shiftFrom).lerp(point.add(shiftTo), s));
                if (distance < nearest) {
                    nearest = distance;
                    at = s;
                }
            }
            // The missile goes off at its own point of closest approach, not at the hull point it
            // approached.
            return nearest <= spec.fuseRadius() ? missileFrom.lerp(missileTo, at) : null;
        }
        AABB box = target.getBoundingBox().move(shiftTo).inflate(spec.fuseRadius());
        // The test uses the box moved to the end of the sub-step, so a missile already inside it
        // detonates at its starting point.
        if (box.contains(missileFrom)) {
            return missileFrom;
        }
        return box.clip(missileFrom, missileTo).orElse(null);
    }

    private void detonate(ServerLevel level, Vec3 point) {
        Entity launcher = level.getEntity(launcherId);
        Warhead.detonate(level, point, this, level.getEntity(shooterId), launcher);
        discard();
    }

    static float yawOf(Vec3 velocity) {
        // Minecraft yaw is 0 along +Z. A velocity along +X gives atan2(-1, 0), which is -90
        // degrees.
        return (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
    }

    static float pitchOf(Vec3 velocity) {
        // Minecraft pitch is positive when facing down, hence the negated y.
        return (float) Math.toDegrees(Math.atan2(-velocity.y,
                Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)));
    }

    // ------------------------------------------------------- the rest

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // cannot be damaged
    }

    public double age() {
        return state.age();
    }

    public boolean guided() {
        return guided;
    }

    public int targetId() {
        return targetId;
    }

    public int launcherId() {
        return launcherId;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
