package com.drarivel.v1.common.weapon;

import java.util.Comparator;
import java.util.List;
import java.util.function.LongPredicate;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Radar lock-on: a forward cone, a dwell time to acquire, and a grace window that decides
 * whether a lock survives a few ticks without sight of the target.
 *
 * <p>While {@code targetVisible} is false the lock survives inside the grace window and is
 * lost once that runs out. Losing sight also restarts the dwell clock, so a contact that
 * keeps dropping out of view is never locked.
 */
public final class RadarLock {

    private RadarLock() {}

    /** Seeker search cone and re-acquisition timing. */
    public record Spec(double coneHalfAngle, double range, int dwellTicks, int graceTicks) {
        public Spec {
            // NaN fails both comparisons, so a NaN angle or range is rejected along with
            // out-of-range values; a cone at or past pi would take in the whole sphere.
            if (!(coneHalfAngle > 0.0 && coneHalfAngle < Math.PI) || !(range > 0.0)
                    || dwellTicks < 1 || graceTicks < 0) {
                throw new IllegalArgumentException(
                        "a radar needs a cone below 180 degrees, a range, a dwell of at least one tick and no negative grace");
            }
        }
    }

    /** Default radar: 30-degree half cone, 512 blocks, 30 ticks of dwell, 10 ticks of grace. */
    public static final Spec AEGIS_RADAR = new Spec(Math.toRadians(30.0), 512.0, 30, 10);

    public enum Phase { SEARCH, TRACK, LOCKED }

    /**
     * Lock state carried by the shooter. Immutable: each tick returns a new state.
     */
    public record State(Phase phase, int target, int trackedTicks, int lostTicks) {

        public static final State SEARCH = new State(Phase.SEARCH, -1, 0, 0);

        public boolean locked() {
            return phase == Phase.LOCKED;
        }
    }

    /** A detected contact: the entity id and how far off boresight it sits, in radians. */
    public record Contact(int id, double offBoresight) {}

    /**
     * Angle between the boresight and the direction to {@code point}, or {@code NaN} when
     * the point is out of range or outside the cone. NaN rather than a sentinel angle keeps
     * "outside the cone" from ever comparing as a tiny value by accident.
     */
    public static double offBoresight(Spec spec, Vec3 origin, Vec3 boresight, Vec3 point) {
        Vec3 toPoint = point.subtract(origin);
        double distance = toPoint.length();
        // A point on the origin has no direction, and dividing by its near-zero distance would
        // blow up the cosine.
        if (distance < 1.0e-9 || distance > spec.range()) {
            return Double.NaN;
        }
        // Rounding can push the normalised dot product just past 1 or -1, where acos returns NaN;
        // clamping keeps a point dead on boresight at angle 0. The boresight is assumed to be a
        // unit vector.
        double cos = Math.clamp(toPoint.dot(boresight) / distance, -1.0, 1.0);
        double angle = Math.acos(cos);
        return angle <= spec.coneHalfAngle() ? angle : Double.NaN;
    }

    /**
     * Whether every chunk the segment from {@code from} to {@code to} crosses in the XZ plane
     * passes {@code loaded}. Where the segment crosses exactly through a chunk corner, both
     * neighbouring chunks must pass as well. Double-precision Amanatides-Woo traversal in
     * chunk units, so the cost is one step per chunk border crossed.
     */
    public static boolean everyChunkAlong(Vec3 from, Vec3 to, LongPredicate loaded) {
        // non-finite coordinates have no chunks to walk
        if (!Double.isFinite(from.x) || !Double.isFinite(from.z)
                || !Double.isFinite(to.x) || !Double.isFinite(to.z)) {
            return false;
        }
        // Chunk units: block x 40 becomes 2.5, which floors to chunk 2.
        double x0 = from.x / 16.0;
        double z0 = from.z / 16.0;
        double dx = to.x / 16.0 - x0;
        double dz = to.z / 16.0 - z0;
        int ix = Mth.floor(x0);
        int iz = Mth.floor(z0);
        int stepX = dx > 0.0 ? 1 : -1;
        int stepZ = dz > 0.0 ? 1 : -1;
        // ray parameter one chunk, and to the first crossing, along each axis
        int remainingX = Math.abs(Mth.floor(to.x / 16.0) - ix);
        int remainingZ = Math.abs(Mth.floor(to.z / 16.0) - iz);
        double tDeltaX = remainingX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tDeltaZ = remainingZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        // Distance to the first border in units of t. From x0 = 2.5 heading +x with dx = 2, it is
        // 0.5 * 0.5 = 0.25.
        double tMaxX = remainingX == 0 ? Double.POSITIVE_INFINITY
                : (stepX > 0 ? ix + 1 - x0 : x0 - ix) * tDeltaX;
        double tMaxZ = remainingZ == 0 ? Double.POSITIVE_INFINITY
                : (stepZ > 0 ? iz + 1 - z0 : z0 - iz) * tDeltaZ;
        // The start chunk is tested before the loop, so a segment that never leaves its chunk
        // still checks it.
        if (!loaded.test(ChunkPos.pack(ix, iz))) {
            return false;
        }
        while (remainingX > 0 || remainingZ > 0) {
            // a corner crossing is one event: visit both neighbours before the next chunk
            boolean advanceX = remainingX > 0 && tMaxX <= tMaxZ;
            boolean advanceZ = remainingZ > 0 && tMaxZ <= tMaxX;
            // Both counters positive but neither chosen can only come from NaN t values, and such
            // a walk is refused.
            if (!advanceX && !advanceZ) {
                return false;
            }
            // On an exact corner the diagonal chunk is entered straight away, so both side chunks
            // that touch the corner must also pass.
            if (advanceX && advanceZ
                    && (!loaded.test(ChunkPos.pack(ix + stepX, iz))
                    || !loaded.test(ChunkPos.pack(ix, iz + stepZ)))) {
                return false;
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
                return false;
            }
        }
        return true;
    }

    /**
     * Advance the lock one tick. The target goes stale here too: if it was acquired and has
     * since been out of sight for longer than the grace window, the lock drops and the
     * seeker re-searches rather than silently re-acquiring whoever is next in the cone.
     */
    public static State tick(Spec spec, State state, boolean targetVisible, List<Contact> inCone) {
        return switch (state.phase()) {
            case SEARCH -> {
                // The current target is not set in SEARCH (-1), so nothing is excluded here.
                Contact best = nearest(inCone, -1);
                yield best == null ? State.SEARCH : new State(Phase.TRACK, best.id(), 1, 0);
            }
            case TRACK -> {
                if (!targetVisible) {
                    yield lost(spec, state);
                }
                // promote to LOCKED the tick the dwell is first reached
                int tracked = state.trackedTicks() + 1;
                // With dwellTicks 30 the state that comes back holding trackedTicks 30 is the
                // first LOCKED one; the tick that acquires counts as tick 1.
                yield new State(tracked >= spec.dwellTicks() ? Phase.LOCKED : Phase.TRACK, state.target(),
                        tracked, 0);
            }
            case LOCKED -> targetVisible
                    ? new State(Phase.LOCKED, state.target(), state.trackedTicks() + 1, 0)
                    : lost(spec, state);
        };
    }

    /** Switch to the best contact other than the current target, tracking it from scratch. */
    public static State cycle(State state, List<Contact> inCone) {
        // With no other contact in the cone, the current lock is dropped too and the seeker goes
        // back to SEARCH.
        Contact next = nearest(inCone, state.target());
        return next == null ? State.SEARCH : new State(Phase.TRACK, next.id(), 1, 0);
    }

    /**
     * With graceTicks 10 the eleventh tick in a row without sight drops to SEARCH. A grace of 0
     * drops on the first blind tick. trackedTicks resets to 0, so TRACK restarts its dwell once
     * sight returns, and LOCKED keeps its phase while the count starts over.
     */
    private static State lost(Spec spec, State state) {
        int lost = state.lostTicks() + 1;
        return lost > spec.graceTicks()
                ? State.SEARCH
                : new State(state.phase(), state.target(), 0, lost);
    }

    /** Contact nearest the boresight, skipping {@code exclude}; ties fall to the lowest id. */
    private static Contact nearest(List<Contact> inCone, int exclude) {
        // NaN contacts are filtered out because they lie outside the cone and would break the
        // comparator's ordering.
        return inCone.stream()
                .filter(contact -> contact.id() != exclude && !Double.isNaN(contact.offBoresight()))
                .min(Comparator.comparingDouble(Contact::offBoresight)
                        .thenComparingInt(Contact::id))
                .orElse(null);
    }
}
