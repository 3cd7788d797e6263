package com.drarivel.v1.common.entity.fauna;

import com.drarivel.v1.common.item.PressureSuit;
import com.drarivel.v1.common.registry.CherryMobEffects;
import com.drarivel.v1.common.registry.CherryTags;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Selenite Stalker: a burrowing lurker with a leap pounce.
 *
 * <p><b>Ambush:</b> a stalker that goes a few idle seconds on regolith
 * {@linkplain #BURROWED buries} itself — invulnerable and not pickable while
 * buried. While buried it only targets a player it
 * {@linkplain #feltByVibration feels}: one moving on the surface within 16
 * blocks. Once it has a target it erupts ({@code EMERGE}) and hunts.
 *
 * <p><b>Pounce:</b> with line of sight, 6-24 blocks away and grounded, it
 * leaps at the target on a 3-second cooldown, at a fixed launch angle of
 * {@value #LEAP_ANGLE_DEGREES}°.
 */
public class SeleniteStalkerEntity extends Monster implements GeoEntity {

    /** Ticks without a target, on regolith, before it buries. */
    public static final int BURROW_AFTER_TICKS = 60;
    /**
     * Ticks spent in the burrowing or erupting transition; the AI step does nothing else until
     * they run out.
     */
    public static final int BURROW_TICKS = 20;
    public static final int EMERGE_TICKS = 20;
    /** How far a vibration is felt, blocks. */
    public static final double SENSE_RANGE = 16.0;
    /** Blocks/tick below which movement is too faint to feel. */
    public static final double MOVING = 0.05;

    /** Pounce distance window, blocks. */
    public static final double LEAP_MIN = 6.0;
    /**
     * Measured horizontally, because the goal ignores the height difference when it checks
     * distance.
     */
    public static final double LEAP_MAX = 24.0;
    /** Ticks between pounces. */
    public static final int LEAP_COOLDOWN = 60;
    /** The fixed launch angle every lunge shares, degrees above horizontal. */
    public static final double LEAP_ANGLE_DEGREES = 15.0;

    /** Suit-Breach duration on a bite. */
    public static final int BREACH_TICKS = 200;
    /** The bite chips the worn chestplate's integrity. */
    public static final int CHESTPLATE_WEAR = 20;

    /**
     * Synced so the client can pick the burrow pose; the server also reads it for immunity,
     * picking and pushing.
     */
    static final EntityDataAccessor<Boolean> BURROWED =
            SynchedEntityData.defineId(SeleniteStalkerEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Boolean> LEAPING =
            SynchedEntityData.defineId(SeleniteStalkerEntity.class, EntityDataSerializers.BOOLEAN);

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.selenite_stalker.idle");
    public static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.selenite_stalker.walk");
    public static final RawAnimation BURROW =
            RawAnimation.begin().thenPlayAndHold("animation.selenite_stalker.burrow");
    public static final RawAnimation EMERGE =
            RawAnimation.begin().thenPlay("animation.selenite_stalker.emerge");
    public static final RawAnimation LEAP =
            RawAnimation.begin().thenPlayAndHold("animation.selenite_stalker.leap");
    public static final RawAnimation BITE =
            RawAnimation.begin().thenPlay("animation.selenite_stalker.bite");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Counts ticks with no target and resets to 0 as soon as one exists, so only an unbroken
     * 60-tick quiet spell leads to a burrow.
     */
    private int idleTicks;

    /** +down-counting while burrowing, -up-counting while erupting, else 0. */
    private int transitionTicks;

    /** Ticks until the next pounce is allowed; counts down every server tick. */
    private int leapCooldown;

    /**
     * Lets a test strip the goal selectors.
     */
    public void clearGoalsForTest() {
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
    }

    public SeleniteStalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, SENSE_RANGE * 2)
                .add(Attributes.ARMOR, 4.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BURROWED, false);
        builder.define(LEAPING, false);
    }

    public boolean burrowed() {
        return entityData.get(BURROWED);
    }

    /** True between launching and first touching down — drives the airborne pose. */
    public boolean leaping() {
        return entityData.get(LEAPING);
    }

    @Override
    protected void registerGoals() {
        // Pounce before biting.
        this.goalSelector.addGoal(1, new LeapGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Underground it can only tell a player over it by feeling them move.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, true, (target, level) -> !burrowed() || feltByVibration(this, target)));
    }

    /**
     * True when {@code target} is moving within {@link #SENSE_RANGE} of the
     * {@code listener} fast enough to be felt. A crouching player is silent.
     */
    public static boolean feltByVibration(Entity listener, LivingEntity target) {
        // Compares squared distances, so 16 blocks becomes 256 and no square root is needed.
        if (target.isShiftKeyDown() || target.distanceToSqr(listener) > SENSE_RANGE * SENSE_RANGE) {
            return false;
        }
        // For a server player, the known movement is read instead of delta movement, since delta
        // movement may not show how the player actually walks.
        Vec3 motion = target instanceof ServerPlayer player
                ? player.getKnownMovement() : target.getDeltaMovement();
        // Only horizontal speed is counted, so falling or jumping straight up is not felt. 0.05
        // blocks/tick is 1 block/second.
        return motion.horizontalDistance() >= MOVING;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // The cooldown ticks down before the transition early returns, so it keeps running while
        // the stalker burrows or erupts.
        if (leapCooldown > 0) leapCooldown--;

        // A pounce is spent once it lands.
        if (leaping() && onGround()) {
            // Cleared the first tick it is grounded after launch; leapTo sets onGround false so
            // this cannot fire on the launch tick itself.
            this.entityData.set(LEAPING, false);
        }

        // Mid-burrow / mid-eruption: wait it out.
        if (transitionTicks > 0) {        // burrowing
            // A positive value is a burrow in progress; 20 ticks pass before the buried logic
            // runs.
            transitionTicks--;
            return;
        }
        if (transitionTicks < 0) {        // erupting
            // Erupting is stored as a negative count that climbs back to 0, so one field holds
            // both transitions.
            transitionTicks++;
            return;
        }

        if (burrowed()) {
            // Stays put underground until it has a target, then erupts.
            this.getNavigation().stop();
            // Zeroing motion each tick keeps a buried stalker from sliding or being carried off
            // its spot.
            this.setDeltaMovement(Vec3.ZERO);
            if (this.getTarget() != null) {
                // BURROWED is cleared at the start of the eruption, so damage and picking are
                // possible during the 20 emerge ticks.
                this.entityData.set(BURROWED, false);
                transitionTicks = -EMERGE_TICKS;
                this.triggerAnim("action", "emerge");
            }
            return;
        }

        // Above ground: a few quiet seconds on regolith and it goes under.
        idleTicks = this.getTarget() == null ? idleTicks + 1 : 0;
        // All three conditions are needed: quiet long enough, grounded, and on a block tagged
        // BURROWABLE. Otherwise the counter keeps rising and it tries again each tick.
        if (idleTicks >= BURROW_AFTER_TICKS && this.onGround() && onRegolith(this)) {
            idleTicks = 0;
            this.getNavigation().stop();
            // BURROWED is set right away, so it is immune as soon as the burrow begins rather than
            // after the animation.
            transitionTicks = BURROW_TICKS;
            this.entityData.set(BURROWED, true);
        }
    }

    /** True when {@code entity} stands on a burrowable block. */
    static boolean onRegolith(Entity entity) {
        return entity.level().getBlockState(entity.blockPosition().below())
                .is(CherryTags.BURROWABLE);
    }

    /** Immune to damage that doesn't bypass invulnerability while buried. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage tagged as bypassing invulnerability still reaches a buried stalker, so such
        // damage can still remove it.
        if (burrowed() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    /** Can't be picked while buried. */
    @Override
    public boolean isPickable() {
        return !burrowed() && super.isPickable();
    }

    /** Can't be pushed while buried. */
    @Override
    public boolean isPushable() {
        return !burrowed() && super.isPushable();
    }

    /** A bite on a player in a full pressure suit breaches it and wears the chestplate. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.triggerAnim("action", "bite");
            // Breach and chestplate wear apply only after a bite that landed, and only on a full
            // suit; partial armour takes just the normal damage.
            if (target instanceof Player player && PressureSuit.isWearingFullSuit(player)) {
                player.addEffect(new MobEffectInstance(CherryMobEffects.SUIT_BREACH, BREACH_TICKS), this);
                player.getItemBySlot(EquipmentSlot.CHEST)
                        .hurtAndBreak(CHESTPLATE_WEAR, player, EquipmentSlot.CHEST);
            }
        }
        return hit;
    }

    /**
     * The fixed-angle lunge to land on {@code target}, with the speed solved
     * from the entity's gravity ({@link LeapPhysics#reach}). Null when the
     * target is directly above or below, or when no launch speed lands within
     * half a block of it.
     */
    public Vec3 leapVelocity(Vec3 target) {
        Vec3 from = position();
        Vec3 flat = new Vec3(target.x - from.x, 0.0, target.z - from.z);
        double distance = flat.length();
        // Below 0.001 blocks there is no usable horizontal direction, and normalising would divide
        // by almost zero.
        if (distance < 1.0E-3) return null;
        Vec3 dir = flat.scale(1.0 / distance);

        double gravity = getGravity();
        double rise = target.y - from.y;
        double angle = Math.toRadians(LEAP_ANGLE_DEGREES);
        // Bisect the launch speed until the landing distance matches.
        double lo = 0.05;
        double hi = 6.0;
        // Forty halvings shrink the 5.95-wide range to about 5e-12, well past any useful
        // precision. This assumes reach grows with speed.
        for (int i = 0; i < 40; i++) {
            double speed = (lo + hi) / 2.0;
            double reach = LeapPhysics.reach(speed * Math.cos(angle), speed * Math.sin(angle), gravity, rise);
            if (reach < distance) lo = speed; else hi = speed;
        }
        double speed = (lo + hi) / 2.0;
        double reach = LeapPhysics.reach(speed * Math.cos(angle), speed * Math.sin(angle), gravity, rise);
        // Rejects the leap when even the best speed misses by more than half a block, for example
        // a target too high to reach at 15°.
        if (Math.abs(reach - distance) > 0.5) return null;
        // Horizontal part is speed·cos15° ≈ 0.966·speed along dir; vertical part is speed·sin15° ≈
        // 0.259·speed.
        return dir.scale(speed * Math.cos(angle)).add(0.0, speed * Math.sin(angle), 0.0);
    }

    /**
     * Commits to the pounce at {@code target}. Returns false when no fitting
     * launch velocity exists.
     */
    public boolean leapTo(Vec3 target) {
        Vec3 velocity = leapVelocity(target);
        if (velocity == null) return false;
        this.getNavigation().stop();
        this.setDeltaMovement(velocity);
        // Forcing the airborne state stops the landing check from clearing LEAPING on this same
        // tick.
        this.setOnGround(false);
        this.entityData.set(LEAPING, true);
        this.triggerAnim("action", "leap");
        return true;
    }

    /**
     * The pounce: a leap at the target within {@value #LEAP_MIN}-
     * {@value #LEAP_MAX} blocks it can see, on a cooldown. One shot per
     * trigger — the launch is the whole move.
     */
    static final class LeapGoal extends Goal {
        private final SeleniteStalkerEntity stalker;

        LeapGoal(SeleniteStalkerEntity stalker) {
            this.stalker = stalker;
            // Claiming MOVE and JUMP keeps lower-priority movement goals, such as melee chase and
            // stroll, from steering during the launch tick.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = stalker.getTarget();
            if (target == null || stalker.burrowed() || !stalker.onGround()
                    || stalker.leapCooldown > 0 || !stalker.getSensing().hasLineOfSight(target)) {
                return false;
            }
            // Distance is taken at the stalker's own Y, so only horizontal separation decides
            // whether 6–24 blocks is met.
            double distance = Math.sqrt(stalker.distanceToSqr(
                    target.getX(), stalker.getY(), target.getZ()));
            return distance >= LEAP_MIN && distance <= LEAP_MAX;
        }

        @Override
        public boolean canContinueToUse() {
            // Always false, so the goal runs start once and ends; the jump itself carries the
            // motion.
            return false;
        }

        @Override
        public void start() {
            LivingEntity target = stalker.getTarget();
            if (target == null) return;
            // The cooldown is set before leapTo and whether or not a velocity was found, so a
            // failed solve still waits 60 ticks.
            stalker.leapCooldown = LEAP_COOLDOWN;
            stalker.leapTo(target.position());
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Burrow takes precedence over leap, which takes precedence over walk or idle; the order
        // decides which pose wins when flags overlap.
        controllers.add(new AnimationController<>("main", 4, animationTest -> {
            if (burrowed()) return animationTest.setAndContinue(BURROW);
            if (leaping()) return animationTest.setAndContinue(LEAP);
            return animationTest.setAndContinue(animationTest.isMoving() ? WALK : IDLE);
        }));
        // This controller plays only triggered one-shots and otherwise stops, so it overlays the
        // looping main controller.
        controllers.add(new AnimationController<>("action", 0, animationTest -> PlayState.STOP)
                .triggerableAnim("bite", BITE)
                .triggerableAnim("emerge", EMERGE)
                .triggerableAnim("leap", LEAP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
