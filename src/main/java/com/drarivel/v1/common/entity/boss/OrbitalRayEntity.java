/*
 * Puts a damaging column on the ground under a living target, lets it creep after that target, and
 * burns living entities inside it at a fixed interval until it expires. strike stores the owner
 * and target UUIDs, snaps the spawn point to the ground and adds the entity. tick looks both UUIDs
 * up again through the level every tick. Both sides count age and discard the ray after LIFETIME;
 * the client only draws a flame ring, and the server does the following and the periodic hits,
 * with LunarisRules.inBeam as the exact hit test.
 */
package com.drarivel.v1.common.entity.boss;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Strålen fra Lunaris Prime.
 *
 * <p>Den står på bakken, følger målet langsomt og treffer alt i søylen rundt stråleaksen
 * hver {@link #PERIOD}. tick med skade og brann. Selve treffsjekken ligger i
 * {@code LunarisRules.inBeam}.</p>
 */
public class OrbitalRayEntity extends Entity {
    /**
     * Age is raised before the check, so the ray lives through ages 1 to 100 and is discarded on
     * the next tick; hits at ages 10, 20 up to 100 give at most ten hits.
     */
    public static final int LIFETIME = 100;

    /** Hvor langt den flytter seg mot målet per tick. */
    public static final double FOLLOW = 0.15;

    /** Radius rundt stråleaksen. */
    public static final double RADIUS = 1.5;

    /** Tick mellom hvert treff. */
    public static final int PERIOD = 10;

    public static final float DAMAGE = 6.0F;

    /** Tre sekunder brann per treff. */
    public static final int BURN_TICKS = 60;

    /**
     * Looked up by UUID on every tick; null means there is no boss to leave out of the hits.
     */
    private UUID owner;
    private UUID target;
    /**
     * Ticks since spawn; drives both expiry and the hit rhythm.
     */
    private int age;

    public OrbitalRayEntity(EntityType<? extends OrbitalRayEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the position changes only through the setPos calls in
        // strike and tick.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Setter ned strålen på bakken under målet. */
    public static OrbitalRayEntity strike(ServerLevel level, LunarisPrimeEntity boss, LivingEntity target) {
        OrbitalRayEntity ray = new OrbitalRayEntity(BossEntities.ORBITAL_RAY, level);
        ray.owner = boss.getUUID();
        ray.target = target.getUUID();
        // Uses the target's x and z but the ground height, so a jumping or flying target still
        // gets the ray below it.
        ray.setPos(onGround(level, target.getX(), target.getZ()));
        level.addFreshEntity(ray);
        return ray;
    }

    /** Øverste bakkepunkt under (x, z), løv ikke medregnet. */
    static Vec3 onGround(ServerLevel level, double x, double z) {
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(x, 0, z));
        return new Vec3(x, top.getY(), z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        if (++this.age > LIFETIME) {
            discard();
            return;
        }
        if (level().isClientSide()) {
            for (int i = 0; i < 3; i++) {
                double angle = this.random.nextDouble() * Math.PI * 2.0;
                level().addParticle(ParticleTypes.FLAME,
                        getX() + Math.cos(angle) * RADIUS, getY() + 0.1, getZ() + Math.sin(angle) * RADIUS,
                        0.0, 0.02, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) level();
        Entity victimToFollow = (target == null) ? null : level.getEntity(target);

        // Glir langsomt mot målet langs bakken.
        if (victimToFollow != null) {
            Vec3 to = LunarisPrimeEntity.flat(victimToFollow.position().subtract(position()));
            double d = to.length();
            // The step is capped at the remaining distance: a target 3 blocks away gives a step of
            // 0.15, one 0.1 away gives exactly 0.1, so the ray never overshoots; the tiny-distance
            // case avoids dividing by zero.
            Vec3 step = (d < 1.0E-6) ? Vec3.ZERO : to.scale(Math.min(FOLLOW, d) / d);
            // Snapping to the ground after every step makes the ray climb and drop with the
            // terrain.
            setPos(onGround(level, getX() + step.x, getZ() + step.z));
        }

        if (this.age % PERIOD != 0) return;

        Entity boss = (owner == null) ? null : level.getEntity(owner);
        // A coarse box from one block below the base to 64 above, RADIUS to each side; inBeam then
        // makes the exact choice.
        AABB column = new AABB(getX() - RADIUS, getY() - 1.0, getZ() - RADIUS,
                getX() + RADIUS, getY() + 64.0, getZ() + RADIUS);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, column)) {
            if (victim == boss) continue;
            if (!LunarisRules.inBeam(position(), victim.position())) continue;
            DamageSource source = level.damageSources().indirectMagic(this, boss);
            // Fire is set only when hurtServer reports that the damage took effect.
            if (victim.hurtServer(level, source, DAMAGE)) victim.igniteForTicks(BURN_TICKS);
        }
    }

    /** Strålen kan ikke skades. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
