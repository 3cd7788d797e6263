package com.drarivel.v1.common.world;

/**
 * Pure rules for moving a shackle: how far is far enough, and which height each surface column settles to around
 * the crater.
 */
public final class ShackleRules {
    private ShackleRules() {}

    public static final double MIN_DISTANCE = 8000;

    /** Radius of the crater profile used for levelling. */
    public static final int CRATER_RADIUS = 88;
    public static final double RIM_REACH = 1.4;

    /** Radius of the landing area around the console. */
    public static final int PLATFORM_RADIUS = 20;
    /** Console and the four pillars sit this many blocks out on the axes. */
    public static final int PILLAR_RING = 16;
    public static final int CONSOLE_OFFSET = PILLAR_RING + 2;

    /** Far enough once the whole crater rim lies beyond {@link #MIN_DISTANCE} from the origin. */
    public static boolean farEnough(int x, int z) {
        // Needs a distance of at least 8000 + 88 × 1.4 = 8123.2 blocks from the origin.
        return Math.hypot(x, z) >= MIN_DISTANCE + CRATER_RADIUS * RIM_REACH;
    }

    /**
     * Final surface height at horizontal distance {@code r} from the crater centre: the crater profile on top of
     * {@code surfaceY} near the centre, smoothly blended between 0.8 and 1.2 crater radii into {@code natural}
     * raised by the positive part of the profile.
     */
    public static int targetHeight(double r, int surfaceY, int natural) {
        double profile = CraterMath.giantProfile(r, CRATER_RADIUS);
        double inner = surfaceY + profile;
        double outer = natural + Math.max(0.0, profile);
        // t runs from 0 at 70.4 blocks to 1 at 105.6 blocks (0.8 to 1.2 of radius 88).
        double t = Math.clamp((r - CRATER_RADIUS * 0.8) / (CRATER_RADIUS * 0.4), 0.0, 1.0);
        // Smoothstep, 3t² − 2t³, has zero slope at both ends, so the blend meets each side without
        // a kink.
        double w = t * t * (3.0 - 2.0 * t);
        double blended = inner * (1.0 - w) + outer * w;
        // Rounded to the nearest block; half values round up.
        return (int) Math.round(blended);
    }

    /** Landing floor at the crater centre. */
    public static int floorY(int surfaceY) {
        return surfaceY + (int) Math.round(CraterMath.giantProfile(0, CRATER_RADIUS));
    }
}
