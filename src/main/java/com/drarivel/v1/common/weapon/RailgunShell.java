package com.drarivel.v1.common.weapon;

import com.drarivel.v1.common.deck.DeckRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * One railgun volley: shells traced as rays against blocks, entities and hulls, then burst
 * at their strike points.
 */
public final class RailgunShell {

    /**
     * Where a shell ended: the hit point, or the far end when nothing was hit, whether it
     * hit, and the entity or hull it struck, if any.
     */
    public record Strike(Vec3 point, boolean hit, @Nullable Entity struck) {}


    /** Radius of the shell, added to entity boxes when tracing. */
    public static final double SHELL_RADIUS = 0.2;

    /** Reach around aircraft: the guided missile's fuse radius. */
    public static final double AIRCRAFT_REACH = MissileGuidance.GUIDED_MISSILE.fuseRadius();

    /** Lethal radius of the burst. */
    public static final double BURST_RADIUS = 4.0;

    /** Damage at the centre of a burst to a living entity. */
    public static final float LIVING_DAMAGE = 24.0F;

    /** Damage at the centre of a burst to a hull. */
    public static final double PLATFORM_DAMAGE = 30.0;

    /**
     * Distance, in blocks, by which the loaded reach stops short of the first chunk border
     * that leads into an unloaded chunk.
     */
    static final double UNLOADED_MARGIN = 1.0e-3;

    private RailgunShell() {}

    /**
     * Trace one shell from {@code from} to {@code to}. Blocks clip the ray first, then
     * pickable entities and hulls are tested against what is left; the nearest contact wins
     * and becomes the strike point. Hulls the shell starts inside are skipped.
     *
     * <p>The ray is first cut at the first chunk that is not loaded, using the same
     * membership test as {@link #loadedReach}.
     */
    public static Strike trace(ServerLevel level, Vec3 from, Vec3 to, @Nullable Entity shooter,
                                      Predicate<Entity> friendly) {
        // Hull and entity tests below only use the trimmed segment, so nothing past an unloaded
        // chunk border can be struck.
        double reach = loadedReach(from, to,
                packed -> level.hasChunk(ChunkPos.getX(packed), ChunkPos.getZ(packed)));
        Vec3 end = from.lerp(to, reach);
        BlockHitResult block = level.clip(new ClipContext(from, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                shooter == null ? CollisionContext.empty() : CollisionContext.of(shooter)));
        boolean anyHit = block.getType() != HitResult.Type.MISS;

        Vec3 best = anyHit ? block.getLocation() : end;
        Entity struck = null;
        // Squared distances are enough for ordering and avoid square roots in the loops.
        double bestSq = from.distanceToSqr(best);

        // Entities nearer than the block hit
        AABB swept = new AABB(from, best).inflate(1.2);
        for (Entity entity : level.getEntities((Entity) null, swept,
                e -> !(e instanceof WeaponPlatform)
                        && e.isPickable()
                && !e.isSpectator()
                && !friendly.test(e))) {
            AABB box = entity.getBoundingBox().inflate(SHELL_RADIUS);
            // A shell fired from inside a box strikes at its own muzzle, distance 0, and no other
            // hit can beat that.
            Optional<Vec3> hit = box.contains(from) ? Optional.of(from) : box.clip(from, best);
            // Strict less-than keeps the earlier contact on an exact tie, and blocks win over
            // entities at equal distance.
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestSq) {
                bestSq = from.distanceToSqr(hit.get());
                best = hit.get();
                struck = entity;
                anyHit = true;
            }
        }

        // Hulls, nearest along the ray
        for (Entity vehicle : DeckRegistry.vehicles(level)) {
            if (!(vehicle instanceof WeaponPlatform platform) || vehicle.isRemoved()
                    || friendly.test(vehicle) || startsInside(platform, from)) {
                continue;
            }
            Vec3 hit = platform.shellStrike(from, best);
            if (hit != null && from.distanceToSqr(hit) < bestSq) {
                bestSq = from.distanceToSqr(hit);
                best = hit;
                struck = vehicle;
                anyHit = true;
            }
        }
        // A miss reports the requested end, not the loaded reach, even when the ray was trimmed.
        return new Strike(anyHit ? best : to, anyHit, struck);
    }

    /**
     * Whether {@code from} lies inside the hull or on its surface, judged by
     * {@link WeaponPlatform#burstDistance}.
     */
    public static boolean startsInside(WeaponPlatform platform, Vec3 from) {
        return platform.burstDistance(from) <= 0.0;
    }

    /**
     * Fraction of the segment from {@code from} to {@code to}, between 0 and 1, that runs
     * through loaded chunks before the first one failing {@code loaded}, cut short by
     * {@link #UNLOADED_MARGIN}. 1 when every chunk along the segment is loaded.
     */
    public static double loadedReach(Vec3 from, Vec3 to, LongPredicate loaded) {
        double full = from.distanceTo(to);
        // non-finite input reaches nothing
        if (!Double.isFinite(full) || !Double.isFinite(from.x) || !Double.isFinite(from.z)) {
            return 0.0;
        }
        // The 1e-3 block margin becomes a fraction of the segment. Over 100 blocks it is 1e-5. The
        // segment is shorter than t = crossing by that, so the end point stays just inside the
        // loaded chunk.
        double margin = full < 1.0e-9 ? 0.0 : UNLOADED_MARGIN / full;
        double x0 = from.x / 16.0;
        double z0 = from.z / 16.0;
        double dx = to.x / 16.0 - x0;
        double dz = to.z / 16.0 - z0;
        int ix = Mth.floor(x0);
        int iz = Mth.floor(z0);
        int stepX = dx > 0.0 ? 1 : -1;
        int stepZ = dz > 0.0 ? 1 : -1;
        int remainingX = Math.abs(Mth.floor(to.x / 16.0) - ix);
        int remainingZ = Math.abs(Mth.floor(to.z / 16.0) - iz);
        double tDeltaX = remainingX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tDeltaZ = remainingZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double tMaxX = remainingX == 0 ? Double.POSITIVE_INFINITY
                : (stepX > 0 ? ix + 1 - x0 : x0 - ix) * tDeltaX;
        double tMaxZ = remainingZ == 0 ? Double.POSITIVE_INFINITY
                : (stepZ > 0 ? iz + 1 - z0 : z0 - iz) * tDeltaZ;
        if (!loaded.test(ChunkPos.pack(ix, iz))) {
            return 0.0;
        }
        while (remainingX > 0 || remainingZ > 0) {
            boolean advanceX = remainingX > 0 && tMaxX <= tMaxZ;
            boolean advanceZ = remainingZ > 0 && tMaxZ <= tMaxX;
            // t at this crossing, in the 0..1 fraction of the segment because dx and dz span the
            // whole ray.
            double crossing = Math.min(tMaxX, tMaxZ);
            if (!advanceX && !advanceZ) {
                return 0.0;
            }
            // a corner crossing is one event: both neighbours before the next chunk
            if (advanceX && advanceZ
                    && (!loaded.test(ChunkPos.pack(ix + stepX, iz))
                    || !loaded.test(ChunkPos.pack(ix, iz + stepZ)))) {
                // The corner itself is where the shell would leave loaded ground, so it stops just
                // before that point.
                return Math.max(0.0, crossing - margin);
            }
            if (advanceX) {
                ix += stepX;
                tMaxX += tDeltaX;
                remainingX--;
            }
            if (advanceZ) {
                iz += stepZ;
                tMaxZ += tDeltaZ;
                remainingZ--;
            }
            if (!loaded.test(ChunkPos.pack(ix, iz))) {
                return Math.max(0.0, crossing - margin);
            }
        }
        // Every chunk passed, so the full segment is usable.
        return 1.0;
    }

    /**
     * Burst at each point in turn. A volley is many independent bursts, not one centroid
     * burst. Every living entity and every hull in reach takes damage falling off linearly
     * to zero at {@link #BURST_RADIUS}, summed over the bursts; living entities are also
     * pushed away from each burst, the pushes summed the same way.
     */
    public static Result burst(ServerLevel level, List<Vec3> bursts, DamageSource source,
                                      Predicate<Entity> friendly) {
        // Insertion-ordered maps make the order of damage follow the order in which targets were
        // first found, which keeps it repeatable.
        Map<LivingEntity, Double> living = new LinkedHashMap<>();
        Map<LivingEntity, Vec3> kicks = new LinkedHashMap<>();
        Map<WeaponPlatform, Double> hulls = new LinkedHashMap<>();
        for (Vec3 burst : bursts) {
            AABB swept = new AABB(burst, burst).inflate(BURST_RADIUS);
            for (Entity entity : level.getEntities((Entity) null, swept,
                    e -> e instanceof LivingEntity victim && victim.isAlive() && !friendly.test(e))) {
                LivingEntity target = (LivingEntity) entity;
                // Distance to the box surface, so a burst touching a large mob does full damage.
                double d = Math.sqrt(target.getBoundingBox().distanceToSqr(burst));
                if (d > BURST_RADIUS) {
                    continue;
                }
                double weight = falloff(d);
                living.merge(target, LIVING_DAMAGE * weight, RailgunShell::combine);
                Vec3 away = target.getBoundingBox().getCenter().subtract(burst);
                // A burst at the box centre has no direction to push, so that target gets only the
                // upward part.
                Vec3 kick = away.lengthSqr() < 1.0e-6 ? Vec3.ZERO : away.normalize().scale(0.8 * weight);
                // push away from the burst and slightly upward
                kicks.merge(target, new Vec3(kick.x, 0.35 * weight, kick.z), Vec3::add);
            }
            for (Entity vehicle : DeckRegistry.vehicles(level)) {
                if (!(vehicle instanceof WeaponPlatform platform) || vehicle.isRemoved() || friendly.test(vehicle)) {
                    continue;
                }
                double d = platform.burstDistance(burst);
                if (d <= BURST_RADIUS) {
                    // A burstDistance of zero or less, inside the hull, gives falloff 1, full
                    // damage.
                    hulls.merge(platform, PLATFORM_DAMAGE * falloff(d), RailgunShell::combine);
                }
            }
        }
        apply(level, source, living, kicks, hulls);
        // The counts are of distinct targets reached, not of hits, and they include targets that
        // later refused the damage.
        return new Result(living.size(), hulls.size());
    }

    /** Damage from several bursts on the same target adds up. */
    static double combine(double sum, double strike) {
        return sum + strike;
    }

    // Living entities are damaged before hulls; only entities that were actually hurt are pushed.
    private static void apply(ServerLevel level, DamageSource source, Map<LivingEntity, Double> living,
                              Map<LivingEntity, Vec3> kicks, Map<WeaponPlatform, Double> hulls) {
        for (var e : living.entrySet()) {
            LivingEntity target = e.getKey();
            // Summed damage is dealt in one hit, so invulnerability frames do not swallow later
            // bursts of the same volley. The push only follows when hurtServer reports the hit
            // landed.
            if (target.hurtServer(level, source, e.getValue().floatValue())) {
                Vec3 kick = kicks.getOrDefault(target, Vec3.ZERO);
                target.push(kick.x, kick.y, kick.z);
                target.hurtMarked = true;
            }
        }
        for (var e : hulls.entrySet()) {
            e.getKey().takeWeaponDamage(e.getValue());
        }
    }

    /**
     * The point on the segment from {@code from} to {@code to}, nearest {@code from}, that
     * lies within {@code reach} of some target, or null if the segment never comes that close
     * to any of them. Each target is judged by its closest point on the segment.
     */
    public static @Nullable Vec3 closestApproach(Vec3 from, Vec3 to, List<Vec3> targets, double reach) {
        Vec3 ray = to.subtract(from);
        double len2 = ray.lengthSqr();
        Vec3 best = null;
        double bestParameter = Double.POSITIVE_INFINITY;
        for (Vec3 target : targets) {
            // A zero-length segment collapses to the start point, which avoids dividing by zero.
            double t = len2 < 1.0e-12 ? 0.0
                    : Math.clamp(target.subtract(from).dot(ray) / len2, 0.0, 1.0);
            Vec3 along = from.add(ray.scale(t));
            // The lowest t wins, not the nearest target, because the earliest point along the
            // shell's path is the one that counts.
            if (along.distanceTo(target) <= reach && t < bestParameter) {
                bestParameter = t;
                best = along;
            }
        }
        return best;
    }

    public static double falloff(double distance) {
        // Linear falloff, clamped so that distances inside the hull (negative) or beyond the
        // radius stay within 0..1. At 2 blocks the weight is 0.5.
        return Math.clamp(1.0 - distance / BURST_RADIUS, 0.0, 1.0);
    }

    /**
     * Outcome of one {@link #burst}: how many living entities and hulls the volley reached.
     */
    public record Result(int living, int platforms) {}
}
