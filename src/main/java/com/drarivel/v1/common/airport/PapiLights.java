package com.drarivel.v1.common.airport;

/**
 * The PAPI's four lights, with glide-slope geometry in degrees: each light shows white above its
 * transition angle and red at or below it.
 */
public final class PapiLights {
    public static final int LIGHTS = 4;

    /** Nominal glide slope, degrees. */
    public static final double NOMINAL_DEG = 3.0;

    /** Each light's white/red transition angle, degrees. */
    private static final double[] TRANSITIONS_DEG = { 2.50, 2.83, 3.17, 3.50 };

    private PapiLights() {
    }

    /** The transition angle of a light, degrees up from horizontal. */
    public static double transitionDeg(int light) {
        // Indexes 0..3 only. Any other index throws ArrayIndexOutOfBoundsException.
        return TRANSITIONS_DEG[light];
    }

    /**
     * Grades one light: {@code true} (white) above its transition, {@code false} (red) at or
     * below it.
     */
    public static boolean white(int light, double elevationDeg) {
        return elevationDeg > TRANSITIONS_DEG[light];
    }

    /** The count of white lights (0..4) for the elevation angle: 4 = far too high, 0 = too low. */
    public static int whiteCount(double elevationDeg) {
        int white = 0;
        for (int i = 0; i < LIGHTS; i++) {
            // The thresholds ascend, so white lights fill from index 0 upward. At 3.0° this gives
            // 2 white lights.
            if (white(i, elevationDeg)) white++;
        }
        return white;
    }

    /**
     * The elevation angle of an observer above a light, degrees: {@code atan2(eyeY - lightY,
     * horizontal distance)}, with the horizontal distance measured along the light's facing.
     * {@code NaN} when the observer is at or behind the light's plane.
     *
     * @param facingX the x component of the direction the light faces
     * @param facingZ likewise for z
     */
    public static double elevationDeg(
            double lightX, double lightY, double lightZ,
            double facingX, double facingZ,
            double eyeX, double eyeY, double eyeZ) {
        // The distance is projected on the facing, which assumes a unit facing vector.
        double horizontal = (eyeX - lightX) * facingX + (eyeZ - lightZ) * facingZ;
        // A NaN result makes every comparison in white false, so all lights show red.
        if (horizontal <= 0) return Double.NaN;
        return Math.toDegrees(Math.atan2(eyeY - lightY, horizontal));
    }
}
