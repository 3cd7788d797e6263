package com.drarivel.v1.common.weapon;

import com.drarivel.v1.common.registry.CherryDamageTypes;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A missile's payload: one burst, then done.
 *
 * <p>This is not the vanilla explosion: no blocks are broken. Living entities near the burst
 * take damage falling off linearly with distance and are pushed away, and weapon platforms
 * take hull damage through {@link WeaponPlatform#takeWeaponDamage}, judged by their nearest
 * hull point.
 */
public final class Warhead {

    /** Falloff radius, in blocks, for living entities and hulls alike. */
    public static final double BLAST_RADIUS = 6.0;

    /**
     * Damage at the epicentre to a living entity. Falls off linearly to zero at
     * {@link #BLAST_RADIUS}.
     */
    public static final float LIVING_DAMAGE = 20.0F;

    /**
     * Damage at the epicentre to a hull. Falls off linearly to zero at {@link #BLAST_RADIUS},
     * measured from the nearest hull point.
     */
    public static final double AIRCRAFT_DAMAGE = 120.0;

    /**
     * How far past {@link #BLAST_RADIUS} the entity search reaches, so a hull whose entity
     * position sits away from its nearest hull point is still found.
     */
    static final double AIRCRAFT_REACH = 17.0;

    private Warhead() {}

    /**
     * Outcome of one {@link #detonate}: what the burst actually reached.
     */
    public record Blast(int living, int aircraft) {}

    /**
     * Burst at {@code point}. Everything alive inside {@link #BLAST_RADIUS} takes
     * {@link #LIVING_DAMAGE} falling off linearly to zero at the rim, and every aircraft whose
     * nearest hull point is inside {@link #BLAST_RADIUS} takes {@link #AIRCRAFT_DAMAGE} the
     * same way. The missile itself, the {@code launcher} and anything riding it are spared;
     * {@code shooter} is credited with the damage.
     */
    public static Blast detonate(ServerLevel level, Vec3 point, @Nullable Entity missile,
                                 @Nullable Entity shooter, @Nullable Entity launcher) {
        DamageSource source = CherryDamageTypes.source(level, CherryDamageTypes.GUIDED_MISSILE, missile, shooter);
        var living = 0;
        var aircraft = 0;
        // The box spans AIRCRAFT_REACH + BLAST_RADIUS = 23 blocks, so a hull whose pivot is far from its
        // nearest hull point is still found. Range is judged below for each entity.
        for (Entity entity : level.getEntities((Entity) null, new AABB(point, point).inflate(AIRCRAFT_REACH + BLAST_RADIUS),
                e -> e != missile)) {
            // the launcher and anything riding it are spared
            if (launcher != null && (entity == launcher || entity.getRootVehicle() == launcher)) {
                continue;
            }
            // Platforms are judged by hull points only and always skip the living-entity branch,
            // even when they are also LivingEntity.
            if (entity instanceof WeaponPlatform platform) {
                double nearest = nearestHullDistance(platform, point);
                // A hull with no points measures as infinite and is never damaged.
                if (nearest <= BLAST_RADIUS && !entity.isRemoved()) {
                    platform.takeWeaponDamage(AIRCRAFT_DAMAGE * falloff(nearest));
                    aircraft++;
                }
                continue;
            }
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                continue;
            }
            double distance = Math.sqrt(target.getBoundingBox().distanceToSqr(point));
            if (distance > BLAST_RADIUS) {
                continue;
            }
            double weight = falloff(distance);
            // Unlike RailgunShell.burst, the push and the count happen whether or not the hit
            // landed.
            target.hurtServer(level, source, (float) (LIVING_DAMAGE * weight));
            // blow a body away from the burst, the way the rail's round does
            Vec3 away = target.getBoundingBox().getCenter().subtract(point);
            // Same push as RailgunShell.burst: 0.8 outward and 0.35 up at the centre, scaled by
            // falloff.
            Vec3 kick = away.lengthSqr() < 1.0e-6 ? Vec3.ZERO : away.normalize().scale(0.8 * weight);
            target.push(kick.x, 0.35 * weight, kick.z);
            target.hurtMarked = true;
            living++;
        }
        // Particles and sound play even when nothing is reached.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        level.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 4.0F, 1.0F);
        return new Blast(living, aircraft);
    }

    /**
     * Nearest the detonation to any part of the hull, bow or amidships alike: the burst is
     * judged against the ship, not against where its pivot happens to sit.
     */
    public static double nearestHullDistance(WeaponPlatform platform, Vec3 point) {
        double nearest = Double.POSITIVE_INFINITY;
        for (Vec3 hull : platform.hullPoints()) {
            // The distance is to the nearest sampled point, not to the hull surface, so sparse
            // samples can overstate it.
            nearest = Math.min(nearest, hull.distanceTo(point));
        }
        return nearest;
    }

    public static double falloff(double distance) {
        return Math.clamp(1.0 - distance / BLAST_RADIUS, 0.0, 1.0);
    }
}
