/*
 * Hostile monster with a close slam and a ranged meteor throw, both timed by countdowns in
 * customServerAiStep. While windup is positive it only stands still and counts down, then slams at
 * its own position. Otherwise it needs a target, tries the slam first and returns if it starts
 * one, and only then tries to shoot. Each attack also fires a triggerable animation on the action
 * controller, which stays stopped otherwise.
 */
package com.drarivel.v1.common.entity.fauna;

import com.drarivel.v1.common.entity.CherryEntities;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Den slår i bakken — og den kaster etter dem.
 *
 * <p>Nær målet lader den opp et slag som skader og løfter spillere på bakken rundt seg.
 * Lenger unna, med fri sikt, skyter den meteorer. Slaget går alltid først.</p>
 */
public class RegolithDevourerEntity extends Monster implements GeoEntity {
    /** Hvor nær målet må være før den slår. */
    public static final double SLAM_REACH = 6.0;

    /** Slagets rekkevidde fra sentrum. */
    public static final double SLAM_RADIUS = 8.0;

    /**
     * AI steps between slams once one has started; the first waits only half of this.
     */
    public static final int SLAM_PERIOD = 120;

    /** Oppladningen før slaget lander, i tick. */
    public static final int SLAM_WINDUP = 30;

    public static final float SLAM_DAMAGE = 6.0F;

    /** Farten spilleren spretter opp med idet slaget treffer. */
    public static final double SLAM_LIFT = 1.4;

    /** Avstanden meteoren skytes på. */
    public static final double SHOOT_MIN = 8.0;
    /**
     * Matches FOLLOW_RANGE and the 32-block range of the move goal.
     */
    public static final double SHOOT_MAX = 32.0;

    /** Litt fortere enn slagbølgen (0,8). */
    public static final double METEOR_SPEED = 0.9;

    /** Tick mellom hvert kast. */
    public static final int SHOOT_PERIOD = 80;

    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.regolith_devourer.idle");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.regolith_devourer.walk");
    /**
     * SLAM and SHOOT play once, while IDLE and WALK loop.
     */
    public static final RawAnimation SLAM = RawAnimation.begin().thenPlay("animation.regolith_devourer.slam");
    public static final RawAnimation SHOOT = RawAnimation.begin().thenPlay("animation.regolith_devourer.shoot");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Nedtelling til neste slag; det første kommer etter en halv periode. */
    private int slamClock = SLAM_PERIOD / 2;
    /**
     * Positive while a slam is charging; counts down from SLAM_WINDUP to the hit.
     */
    private int windup;
    /**
     * The first throw needs 80 steps with a target.
     */
    private int shootClock = SHOOT_PERIOD;

    public RegolithDevourerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    @Override
    protected void registerGoals() {
        // Walks to a target within 32 blocks at 0.9 times its speed.
        goalSelector.addGoal(2, new MoveTowardsTargetGoal(this, 0.9, 32.0F));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        LivingEntity target = getTarget();
        // Checked before the target, so a charged slam still lands if the target is lost or dies.
        if (windup > 0) {
            // Står stille under oppladningen.
            getNavigation().stop();
            // Lands on the 30th step after the charge began, at the position it has then, not
            // where the target stood.
            if (--windup == 0) slam(level, position());
            return;
        }
        if (target == null) return;

        double d = Math.sqrt(distanceToSqr(target));

        // --slamClock is the left operand, so it counts down on every step with a target, even out
        // of reach, and then waits at zero or below until the target is within 6 blocks; the first
        // slam therefore needs at least 60 steps.
        if (--slamClock <= 0 && d <= SLAM_REACH) {
            slamClock = SLAM_PERIOD;
            windup = SLAM_WINDUP;
            triggerAnim("action", "slam");
            return;
        }

        // shootClock counts down only on steps that reach this line, not during a windup or on a
        // step that starts one; a throw then also needs a distance of 8 to 32 blocks and line of
        // sight.
        if (--shootClock <= 0 && d >= SHOOT_MIN && d <= SHOOT_MAX && getSensing().hasLineOfSight(target)) {
            shootClock = SHOOT_PERIOD;
            triggerAnim("action", "shoot");
            shoot(level, target);
        }
    }

    /** Slaget: treffer spillere på bakken innen {@link #SLAM_RADIUS}; gir antall treff. */
    public int slam(ServerLevel level, Vec3 at) {
        // The query box is a cube 16 blocks wide; slamPlayers trims it to a sphere.
        return slamPlayers(level, level.getEntitiesOfClass(Player.class,
                new AABB(at, at).inflate(SLAM_RADIUS), player -> true), at);
    }

    /**
     * Works on any given player list and returns how many were hit.
     */
    public int slamPlayers(ServerLevel level, List<? extends Player> players, Vec3 at) {
        int hit = 0;
        for (Player player : players) {
            // Players in the air escape the slam.
            if (!player.onGround()) continue;
            // Squared comparison, against 64 for a radius of 8.
            if (player.position().distanceToSqr(at) > SLAM_RADIUS * SLAM_RADIUS) continue;
            // Tilskuere og kreativ-spillere rammes ikke.
            if (player.isSpectator() || player.isCreative()) continue;

            // The lift and the count follow whether or not hurtServer accepts the damage.
            player.hurtServer(level, damageSources().mobAttack(this), SLAM_DAMAGE);
            // Løfter spilleren rett opp, uten å skyve vekk.
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x, SLAM_LIFT, v.z);
            // hurtMarked makes the server send the new velocity to the player's client.
            player.hurtMarked = true;
            hit++;
        }
        return hit;
    }

    /** Skyter en meteor fra brysthøyde mot midten av målet. */
    void shoot(ServerLevel level, LivingEntity target) {
        // Chest point at 0.62 of the body height, aimed at the middle of the target's height.
        Vec3 from = position().add(0.0, getBbHeight() * 0.62, 0.0);
        Vec3 to = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 dir = to.subtract(from).normalize();

        MoltenMeteorEntity meteor = new MoltenMeteorEntity(CherryEntities.MOLTEN_METEOR, level);
        meteor.setOwner(this);
        // Starts 1.6 blocks out along the aim line and moves 0.9 blocks per tick along it.
        meteor.setPos(from.add(dir.scale(1.6)));
        meteor.setDeltaMovement(dir.scale(METEOR_SPEED));
        level.addFreshEntity(meteor);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 5 ticks between walk and idle, depending on whether it moves.
        controllers.add(new AnimationController<>("main", 5, test ->
                test.setAndContinue(test.isMoving() ? WALK : IDLE)));

        // Returns STOP unless an animation is triggered; the names "slam" and "shoot" must match
        // the triggerAnim calls.
        controllers.add(new AnimationController<>("action", 0, test -> PlayState.STOP)
                .triggerableAnim("slam", SLAM)
                .triggerableAnim("shoot", SHOOT));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
