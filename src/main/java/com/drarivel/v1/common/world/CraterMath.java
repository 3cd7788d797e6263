package com.drarivel.v1.common.world;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The crater field and crater shapes, as pure functions of a crater seed ({@link CraterSeed}) and block
 * coordinates, so terrain and the features that follow craters agree on where they are.
 */
public final class CraterMath {
    private CraterMath() {}

    /** Side of the square cells of the field; a cell holds at most one crater, lying wholly inside it. */
    static final int CELL = 128;
    /** Share of cells that hold a crater. */
    static final double CRATER_CHANCE = 0.6;
    /**
     * At the largest radius, 40, the crater spans 80 of the 128-block cell, leaving 48 for its
     * centre. A maximum above 64 would leave no room.
     */
    static final double MIN_RADIUS = 8.0;
    static final double MAX_RADIUS = 40.0;
    /** Each crater's depth is drawn between these shares of its radius. */
    static final double MIN_DEPTH_RATIO = 0.15;
    static final double MAX_DEPTH_RATIO = 0.35;
    /** A crater at least this many blocks deep counts as deep. */
    static final double DEEP_DEPTH = 8.0;
    /** The deep part of a crater: its floor, within this share of the radius from the centre. */
    static final double DEEP_PART = 0.5;

    /** Depth of a giant crater's floor below the surrounding surface, as a share of its radius. */
    static final double GIANT_DEPTH = 0.25;
    /** Height of a giant crater's rim crest above the surrounding surface, as a share of its radius. */
    static final double GIANT_RIM = 0.06;
    /** The flat floor of a giant crater reaches out to this share of its radius. */
    static final double GIANT_FLOOR = 0.25;
    /** The rim has fallen back to the surrounding surface at this multiple of the radius. */
    static final double GIANT_RIM_REACH = 1.4;

    /** One crater of the field: centre column, radius and depth in blocks. */
    public record Crater(int x, int z, double radius, double depth) {}

    /** The deep crater whose floor holds column (x, z), if there is one. */
    public static Optional<Crater> deepCraterAt(long seed, int x, int z) {
        // A crater lies inside its own cell, so only the column's cell can hold it.
        Crater crater = craterInCell(seed, Math.floorDiv(x, CELL), Math.floorDiv(z, CELL));
        // A shallow crater gives empty even when the column lies inside it.
        if (crater == null || crater.depth() < DEEP_DEPTH) return Optional.empty();
        double dx = x - crater.x();
        double dz = z - crater.z();
        double reach = crater.radius() * DEEP_PART;
        // Squared distances avoid a square root. A column exactly at the reach counts as inside.
        return dx * dx + dz * dz <= reach * reach ? Optional.of(crater) : Optional.empty();
    }

    private static @Nullable Crater craterInCell(long seed, int cellX, int cellZ) {
        // Each draw is a further step of the mix, so the cell's values depend on nothing but the seed and
        // the cell.
        long h = mix(seed + cellX * 0x632BE59BD9B4E019L + cellZ * 0x85157AF5L);
        // About 60% of cells pass this draw and hold a crater.
        if (unit(h) >= CRATER_CHANCE) return null;
        h = mix(h);
        double radius = MIN_RADIUS + unit(h) * (MAX_RADIUS - MIN_RADIUS);
        h = mix(h);
        // Radius 20 gives a depth of 3 to 7 blocks. Reaching DEEP_DEPTH takes a radius of at least
        // 8 / 0.35, about 22.9.
        double depth = radius * (MIN_DEPTH_RATIO + unit(h) * (MAX_DEPTH_RATIO - MIN_DEPTH_RATIO));
        // The centre keeps a radius clear of the cell's edges.
        double span = CELL - 2.0 * radius;
        h = mix(h);
        // The cast truncates, so the centre offset lies in [radius, CELL - radius). For radius 40
        // that is 40 to 87.
        int x = cellX * CELL + (int) (radius + unit(h) * span);
        h = mix(h);
        int z = cellZ * CELL + (int) (radius + unit(h) * span);
        return new Crater(x, z, radius, depth);
    }

    /**
     * Height offset of a giant crater's surface at horizontal distance {@code r} from its centre: a flat
     * floor {@link #GIANT_DEPTH} of the radius down, walls rising to a rim crest above the surroundings at the
     * radius, and the rim falling away to 0 by {@link #GIANT_RIM_REACH} radii.
     */
    public static double giantProfile(double r, int radius) {
        double s = r / radius;
        // Beyond 1.4 radii the surface is left untouched.
        if (s >= GIANT_RIM_REACH) return 0.0;
        double depth = GIANT_DEPTH * radius;
        double rim = GIANT_RIM * radius;
        if (s >= 1.0) {
            // Smoothstep down the outer slope, meeting the surroundings with no kink: for radius 88 the
            // crest of 5.28 is halved at 105.6 blocks.
            double t = (s - 1.0) / (GIANT_RIM_REACH - 1.0);
            return rim * (1.0 - t * t * (3.0 - 2.0 * t));
        }
        // The walls leave the floor level and steepen up to the crest: for radius 88 the floor lies
        // 22 blocks down out to 22 blocks from the centre.
        double t = Math.max(0.0, (s - GIANT_FLOOR) / (1.0 - GIANT_FLOOR));
        // At s = 1, t is 1 and this gives exactly the rim height, the same value the outer slope
        // starts from. For radius 88 that is 5.28.
        return -depth + (depth + rim) * t * t;
    }

    /** A 64-bit finaliser: every input bit reaches every output bit. */
    static long mix(long z) {
        // Changing any shift or multiplier here moves every crater in every world, including the
        // seed derived in CraterSeed.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** The top 53 bits of {@code h} as a double in [0, 1). */
    private static double unit(long h) {
        // Fifty-three bits fill a double's mantissa exactly, so the largest result is 1 - 2^-53,
        // never 1.
        return (h >>> 11) * 0x1.0p-53;
    }
}
