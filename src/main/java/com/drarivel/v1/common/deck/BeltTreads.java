package com.drarivel.v1.common.deck;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Geometry for a belt's treads: a ring of {@code count} treads at a fixed pitch, of which the
 * part along {@link BeltPath#exitLength()} is exposed and the rest hidden.
 */
public record BeltTreads(BeltPath path, int count) {
    /** How far a box's bottom may be from a tread's top and still count as supported. */
    static final double SUPPORT_GAP = 1.0e-4;

    /**
     * The arc of ring hidden on each side of the exposed span, at least; of() sizes the tread
     * count so that it is met.
     */
    public static final double MIN_HIDDEN_HALF_ARC = 2.0;

    /** Extents at or below this count as empty. */
    static final double EMPTY = 1.0e-9;

    public BeltTreads {
        if (count < 1) {
            throw new IllegalArgumentException("a belt needs at least one tread: " + count);
        }
        // The ring must be longer than the exposed span plus one pitch.
        if (!(count * path.pitch() - path.exitLength() - path.pitch() > 0.0)) {
            throw new IllegalArgumentException(
                    "a belt's ring must be longer than its exposed treads: "
                            + count + " treads for " + path.exitLength());
        }
    }

    /**
     * A tread count for a path: the larger of twice the exposed span plus four treads and enough
     * treads to hide {@link #MIN_HIDDEN_HALF_ARC} on each side.
     */
    public static BeltTreads of(BeltPath path) {
        double pitch = path.pitch();
        // For exposed length 6 and pitch 1: designed = 12 + 4 = 16 and hidden = ceil(6 + 1 + 4) =
        // 11, so 16 treads are used.
        int designed = (int) Math.ceil(2 * path.exitLength() / pitch) + 4;
        int hidden = (int) Math.ceil((path.exitLength() + pitch + 2 * MIN_HIDDEN_HALF_ARC) / pitch);
        return new BeltTreads(path, Math.max(designed, hidden));
    }

    /** {@code count * pitch}, the length of the ring. */
    public double ring() {
        return count * path.pitch();
    }

    /** Half of the hidden part of the ring. */
    public double hiddenHalfArc() {
        // The exposed window is exitLength plus one pitch long, and the rest of the ring is split
        // evenly before and after it.
        return (ring() - path.exitLength() - path.pitch()) / 2.0;
    }

    /** Advances a phase by {@code velocity}, wrapped to the ring. */
    public double advance(double phase, double velocity) {
        return floorMod(phase + velocity, ring());
    }

    /**
     * Tread {@code tread}'s arc length, unclamped: negative values and values past the exposed
     * span lie in the hidden part of the ring.
     */
    public double position(int tread, double phase) {
        // The hidden half arc is added before wrapping and removed after, so the result lies in
        // [-hiddenHalfArc, ring - hiddenHalfArc). A tread just behind the start reads as a small
        // negative value instead of wrapping to the far end.
        return floorMod(tread * path.pitch() + phase - path.pitch() + hiddenHalfArc(), ring())
                - hiddenHalfArc();
    }

    /** Whether the tread is on the exposed part of the belt. */
    public boolean exposed(int tread, double phase) {
        double s = position(tread, phase);
        // Both ends are exclusive, so a tread exactly at 0 or at exitLength + pitch counts as
        // hidden.
        return s > 0.0 && s < path.exitLength() + path.pitch();
    }

    /** The tread's arc length clamped to the exposed span plus one pitch. */
    public double clamped(int tread, double phase) {
        return Math.clamp(position(tread, phase), 0.0, path.exitLength() + path.pitch());
    }

    /** Where a tread carries an entity; past the exit the last point is extended along z. */
    public Vec3 carryPoint(int tread, double phase) {
        double s = clamped(tread, phase);
        double exit = path.exitLength();
        // The last pitch past the exit has no path geometry, so it runs straight along local z
        // from the exit point.
        return s <= exit ? path.point(s) : path.point(exit).add(0, 0, s - exit);
    }

    /**
     * Whether the tread has run off the exposed span in {@code side}'s direction: past the far
     * end for non-negative sides, before the start otherwise.
     */
    public boolean exited(int tread, double phase, int side) {
        double s = position(tread, phase);
        // The comparisons are inclusive here, so a tread on the boundary is both exited and not
        // exposed.
        return side >= 0 ? s >= path.exitLength() + path.pitch() : s <= 0.0;
    }

    /** How far the tread has run past the end in {@code side}'s direction; 0.0 if it hasn't. */
    public double pastExit(int tread, double phase, int side) {
        double s = position(tread, phase);
        return side >= 0 ? Math.max(0.0, s - path.exitLength() - path.pitch()) : Math.max(0.0, -s);
    }

    /**
     * The local collision box of an exposed tread, cropped to {@link BeltPath#exposedFootprint()};
     * null when the tread is hidden or nothing is left after cropping.
     */
    public @Nullable AABB exposedBox(int tread, double phase) {
        double s = position(tread, phase);
        double exit = path.exitLength();
        // This is the same test as exposed(), inlined so that position is computed only once.
        if (!(s > 0.0 && s < exit + path.pitch())) {
            return null;
        }
        AABB raw = s <= exit ? path.treadBox(s) : path.treadBox(exit).move(0, 0, s - exit);
        AABB area = path.exposedFootprint();
        double minX = Math.max(raw.minX, area.minX), maxX = Math.min(raw.maxX, area.maxX);
        double minY = Math.max(raw.minY, area.minY), maxY = Math.min(raw.maxY, area.maxY);
        double minZ = Math.max(raw.minZ, area.minZ), maxZ = Math.min(raw.maxZ, area.maxZ);
        // A tread that the footprint crops to a sliver counts as absent, so it never supports or
        // collides.
        if (maxX - minX <= EMPTY || maxY - minY <= EMPTY || maxZ - minZ <= EMPTY) {
            return null;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Every exposed tread's local box. */
    public List<AABB> exposedBoxes(double phase) {
        List<AABB> boxes = new ArrayList<>();
        for (int tread = 0; tread < count; tread++) {
            AABB box = exposedBox(tread, phase);
            if (box != null) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    /**
     * The tread under a local box, or -1. A tread whose z range holds the box's centre wins
     * outright; otherwise the largest z overlap wins, the lower index on ties.
     */
    public int supporting(AABB localBox, double phase) {
        // The centre test is half-open [minZ, maxZ), so a centre on the seam between two treads
        // goes to the tread ahead of it.
        double centreZ = (localBox.minZ + localBox.maxZ) / 2.0;
        int best = -1;
        double bestOverlap = 0.0;
        for (int tread = 0; tread < count; tread++) {
            AABB box = exposedBox(tread, phase);
            if (box == null
                    || Math.abs(box.maxY - localBox.minY) > SUPPORT_GAP
                    || box.maxX <= localBox.minX
                    || box.minX >= localBox.maxX) {
                continue;
            }
            double overlap = Math.min(box.maxZ, localBox.maxZ) - Math.max(box.minZ, localBox.minZ);
            if (overlap <= 0.0) {
                continue;
            }
            if (centreZ >= box.minZ && centreZ < box.maxZ) {
                return tread;
            }
            if (overlap > bestOverlap) {
                best = tread;
                bestOverlap = overlap;
            }
        }
        return best;
    }

    /** The world pose of {@code tread}: its carry point in {@code frame}, with the frame's attitude. */
    public VehiclePose pose(VehiclePose frame, int tread, double phase) {
        return new VehiclePose(frame.toWorld(carryPoint(tread, phase)), frame.attitude());
    }

    /** {@code Math.floorMod} for doubles, always in {@code [0, modulus)}. */
    static double floorMod(double value, double modulus) {
        // Rounding can leave the result equal to the modulus or slightly negative, so both cases
        // are folded back into [0, modulus).
        double wrapped = value - Math.floor(value / modulus) * modulus;
        if (wrapped >= modulus) {
            wrapped -= modulus;
        }
        return wrapped < 0.0 ? wrapped + modulus : wrapped;
    }
}
