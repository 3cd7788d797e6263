package com.drarivel.v1.client.renderer;

/** Where, and how large, the Earth sits in the sky. */
public final class EarthPlacement {
    /** Farthest distance from the player, in blocks. */
    public static final float FAR = 120;
    /** Nearest the Earth is ever pushed towards the player. */
    public static final float NEAR = 24;

    /** Fraction of the fog's nearer edge at which the Earth is placed. */
    public static final float FOG_MARGIN = 0.8F;

    /**
     * Float.MAX_VALUE until the first recordMoonFog call, so with no fog recorded the Earth sits
     * at FAR.
     */
    private static volatile float moonEnvironmentalFogStart = Float.MAX_VALUE;
    private static volatile float moonRenderDistanceFogStart = Float.MAX_VALUE;

    private EarthPlacement() {}

    /**
     * Both fields are volatile but written separately, so a reader may see one new value and one
     * old.
     */
    public static void recordMoonFog(final float environmentalStart, final float renderDistanceStart) {
        EarthPlacement.moonEnvironmentalFogStart = environmentalStart;
        EarthPlacement.moonRenderDistanceFogStart = renderDistanceStart;
    }

    public static float moonFogStart() {
        return EarthPlacement.fogStart(EarthPlacement.moonEnvironmentalFogStart, EarthPlacement.moonRenderDistanceFogStart);
    }

    public static String describeMoonFog() {
        return "environmental fog from " + EarthPlacement.moonEnvironmentalFogStart
                + ", render-distance fog from " + EarthPlacement.moonRenderDistanceFogStart
                + " -> Earth at " + EarthPlacement.distanceFor(EarthPlacement.moonFogStart()) + " blocks";
    }

    /** Whichever edge of the Moon's fog reaches the player first. */
    public static float fogStart(final float environmentalStart, final float renderDistanceStart) {
        // Whichever edge is nearer wins; e.g. 200 and 96 give 96.
        return Math.min(environmentalStart, renderDistanceStart);
    }

    /** Where to place the plane, measured from the player. */
    public static float distanceFor(final float fogStart) {
        // Written as !(x > 0) so that NaN, zero and negatives all fall back to NEAR.
        if (!(fogStart > 0)) {
            return EarthPlacement.NEAR;
        }
        // e.g. a fog start of 96 gives 76.8; 20 gives 16, raised to NEAR (24); 200 gives 160,
        // capped at FAR.
        return Math.clamp(fogStart * EarthPlacement.FOG_MARGIN, EarthPlacement.NEAR, EarthPlacement.FAR);
    }

    /** The same physical size at any distance: a plane's scale is linear in range. */
    public static float halfSizeFor(final float distance, final float halfSizeAtFar) {
        // e.g. a half size of 30 at FAR becomes 6 at distance 24, which keeps the angular size the
        // same.
        return halfSizeAtFar * distance / EarthPlacement.FAR;
    }
}
