package com.drarivel.v1.common.airport;

import net.minecraft.util.Mth;

/**
 * Whether runway lights at a position are on: they light when the position has no sky light or
 * when the daylight signal there is low.
 */
public final class RunwayLightRule {
    /** Daylight signal below which runway lights turn on. */
    public static final int LIT_BELOW = 6;

    /** Light level of a lit runway light. */
    public static final int LIGHT_LEVEL = 10;

    /** How often, in ticks, runway lights re-check whether they should be lit. */
    public static final int CHECK_INTERVAL_TICKS = 20;

    private RunwayLightRule() {
    }

    /**
     * The daylight signal (0..15) from the effective sky brightness and the sun angle: the angle is
     * pulled a fifth of the way toward noon and the brightness is scaled by its cosine.
     */
    public static int daylightSignal(int effectiveSkyBrightness, float sunAngleRadians) {
        int signal = effectiveSkyBrightness;
        float angle = sunAngleRadians;
        if (signal > 0) {
            // Noon is at angle 0 or 2π, whichever is nearer, so the pull never wraps across the
            // wrong side.
            float noon = angle < Mth.PI ? 0.0F : Mth.TWO_PI;
            angle += (noon - angle) * 0.2F;
            // For example, brightness 15 at angle π/2 moves to 0.4π, and 15·cos(0.4π) rounds to 5,
            // which lights the runway.
            signal = Math.round(signal * Mth.cos(angle));
        }
        // A negative cosine at night drives the signal below zero, so it is clamped up to 0.
        return Mth.clamp(signal, 0, 15);
    }

    /** Lit where there is no sky light, or where the daylight signal is below {@link #LIT_BELOW}. */
    public static boolean lit(boolean hasSkyLight, int daylightSignal) {
        return !hasSkyLight || daylightSignal < LIT_BELOW;
    }
}
