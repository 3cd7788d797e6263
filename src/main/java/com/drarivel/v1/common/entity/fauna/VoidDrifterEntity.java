package com.drarivel.v1.common.entity.fauna;

import com.drarivel.v1.common.registry.CherryMobEffects;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Void Drifter: a hovering creature that discharges periodic EMP pulses.
 *
 * Without a target it hovers at its own height above the ground and drifts
 * with nearby drifters ({@link DrifterFlock}). With a target it holds above
 * it, and every {@value #EMP_PERIOD} ticks charges for {@value #EMP_CHARGE}
 * ticks, then releases a 16-block pulse that jams players in range with
 * {@link CherryMobEffects#EMP_JAMMED} for {@value #EMP_TICKS} ticks.
 */
public class VoidDrifterEntity extends Monster implements GeoEntity {

    /** Vertical band it hovers within above the surface, in blocks. */
    public static final double HOVER_MIN = 12.0;
    /**
     * hover is drawn from HOVER_MIN plus up to 8, which matches this band only while HOVER_MAX −
     * HOVER_MIN stays 8.
     */
    public static final double HOVER_MAX = 20.0;
    /** Height held above the target, in blocks. */
    public static final double STALK_HEIGHT = 5.0;

    /** Hover/chase speed, blocks per tick. */
    public static final double DRIFT_SPEED = 0.1;

    /** EMP pulse radius, blocks. */
    public static final double EMP_RADIUS = 16.0;
    /** Ticks between pulses (and the first pulse's delay). */
    public static final int EMP_PERIOD = 200;
    /** Charge-before-pulse telegraph, ticks. */
    public static final int EMP_CHARGE = 40;
    /** How long the jam debuff lasts, ticks. */
    public static final int EMP_TICKS = 200;

    /** Sting damage on contact. */
    public static final float STING_DAMAGE = 2.0f;

    static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.defineId(VoidDrifterEntity.class, EntityDataSerializers.BOOLEAN);

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.void_drifter.idle");
    public static final RawAnimation DESCEND =
            RawAnimation.begin().thenPlay("animation.void_drifter.descend");
    public static final RawAnimation EMP_CHARGE_ANIM =
            RawAnimation.begin().thenPlayAndHold("animation.void_drifter.emp_charge");
    public static final RawAnimation EMP_RELEASE =
            RawAnimation.begin().thenPlay("animation.void_drifter.emp_release");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Counts down to the next pulse. */
    private int empClock = EMP_PERIOD;
    /** Counts down while charging; 0 = not charging. */
    private int charge;
    /** The drifter's own hover height — fixed per spawn. */
    private double hover = 16.0;
    /** Whether a target has been seen — fires the one-shot descend animation. */
    private boolean sawTarget;

    public VoidDrifterEntity(EntityType<? extends Monster> type, net.minecraft.world.level.Level level) {
        super(type, level);
        // No gravity: it hovers rather than falls.
        this.setNoGravity(true);
        // For example, a roll of 0.5 gives a hover of 16 blocks above the surface below it.
        this.hover = HOVER_MIN + level.getRandom().nextDouble() * 8.0; // 12-20
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, DRIFT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ATTACK_DAMAGE, STING_DAMAGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARGING, false);
    }

    /** True while winding up the EMP pulse — drives the pulsing pose. */
    public boolean charging() {
        return entityData.get(CHARGING);
    }

    @Override
    protected void registerGoals() {
        // Targets the nearest player. Flies itself via
        // {@link #customServerAiStep}, so no movement goal is registered.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Hover-and-drift with flocking ({@link DrifterFlock}), plus the recurring
     * EMP pulse while it has a target.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // With a target, hold STALK_HEIGHT above it; otherwise climb or sink
        // toward its hover height and drift with the flock.
        LivingEntity target = this.getTarget();
        // Fires on the tick a target appears after a tick without one, so losing and regaining a
        // target plays descend again.
        if (target != null && !sawTarget) this.triggerAnim("action", "descend");
        sawTarget = target != null;
        Vec3 desired;
        if (target != null) {
            Vec3 to = target.position().add(0, STALK_HEIGHT, 0).subtract(this.position());
            double dist = to.length();
            // Clamped to DRIFT_SPEED per tick; within 0.2 blocks it stops pushing, to avoid jitter
            // around the stalk point.
            desired = dist < 0.2 ? Vec3.ZERO : to.scale(Math.min(DRIFT_SPEED, dist) / dist);
        } else {
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, this.blockPosition());
            double targetY = ground.getY() + hover;
            // Vertical pull is 10% of the gap, capped at ±0.1; for example a gap of 3 blocks gives
            // 0.1, and 0.5 gives 0.05.
            double dy = Math.max(-DRIFT_SPEED, Math.min(DRIFT_SPEED, (targetY - this.getY()) * 0.1));
            Vec3 s = flock(level);
            desired = new Vec3(s.x, dy, s.z);
        }
        // Smoothing: keeps 80% of current motion and adds 20% of the desired motion, so a steady
        // desire v settles at v.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.8).add(desired.scale(0.2)));

        if (target != null) this.getLookControl().setLookAt(target);

        // EMP pulse: charge (telegraph), then release a jamming wave.
        if (charge > 0) {
            charge--;
            if (charge == 0) {
                this.entityData.set(CHARGING, false);
                this.triggerAnim("action", "emp_release");
                pulse(level, this.position());
            }
            // While charging, the pulse clock is not decremented; the next 200-tick count starts
            // once the charge has begun.
            return;
        }
        // empClock only runs down while there is a target; losing the target pauses it rather than
        // resetting it.
        if (target != null && --empClock <= 0) {
            empClock = EMP_PERIOD;
            charge = EMP_CHARGE;
            this.entityData.set(CHARGING, true);
        }
    }

    /**
     * Steering from the other living drifters within 16 blocks; the steering
     * math is {@link DrifterFlock}'s, this bridges it to real entities.
     */
    Vec3 flock(ServerLevel level) {
        List<VoidDrifterEntity> mates = level.getEntitiesOfClass(
                VoidDrifterEntity.class, this.getBoundingBox().inflate(DrifterFlock.RADIUS),
                other -> other != this && other.isAlive());

        return DrifterFlock.steer(position(),
                mates.stream().map(Entity::position).toList(),
                mates.stream().map(Entity::getDeltaMovement).toList(),
                DrifterFlock.heading(level.getGameTime(), getBlockX(), getBlockZ()));
    }

    /** Applies the EMP jam to every player within {@link #EMP_RADIUS} of {@code at}. */
    public static int pulse(ServerLevel level, Vec3 at) {
        List<Player> players = level.getEntitiesOfClass(
                Player.class, new AABB(at, at).inflate(EMP_RADIUS), player -> true);
        return jam(players, at);
    }

    /** Jams every non-spectator in {@code players} within {@link #EMP_RADIUS}; returns how many. */
    public static int jam(List<? extends Player> players, Vec3 at) {
        int hit = 0;
        for (Player p : players) {
            if (p.position().distanceToSqr(at) <= EMP_RADIUS * EMP_RADIUS
                    && !p.isSpectator()) {
                p.addEffect(new MobEffectInstance(CherryMobEffects.EMP_JAMMED, EMP_TICKS));
                hit++;
            }
        }
        return hit;
    }

    /** Stings players that touch it. */
    @Override
    public void playerTouch(Player player) {
        // Skips creative and spectator players, and runs only on the server level where
        // doHurtTarget needs a ServerLevel.
        if (level() instanceof ServerLevel sl
                && this.isAlive() && !player.isCreative() && !player.isSpectator()) {
            this.doHurtTarget(sl, player);
        }
    }

    /** It hovers; it never takes fall damage. */
    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("main", 5, animationTest ->
                animationTest.setAndContinue(charging() ? EMP_CHARGE_ANIM : IDLE)));
        // DESCEND fired once on first target; EMP_RELEASE at pulse end.
        controllers.add(new AnimationController<>("action", 0, animationTest -> PlayState.STOP)
                .triggerableAnim("descend", DESCEND)
                .triggerableAnim("emp_release", EMP_RELEASE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
