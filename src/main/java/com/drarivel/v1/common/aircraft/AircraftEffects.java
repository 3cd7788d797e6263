package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Atmosphere;

/**
 * The rules behind the aircraft's one-off effects: the sonic boom on crossing Mach 1 and the tyre
 * smoke on touchdown.
 */
public final class AircraftEffects {
    /** The Mach number at which the boom fires. */
    public static final double BOOM_MACH = 1.0;
    /** The boom re-arms only below this Mach number, so flicker around Mach 1 booms once. */
    public static final double REARM_MACH = 0.95;
    /** The compression at which a wheel counts as touching, as in AircraftEntity.GROUNDED_COMPRESSION. */
    public static final double TOUCHING = AircraftEntity.GROUNDED_COMPRESSION;
    /** The ground speed, in blocks per second, below which a touchdown leaves no smoke. */
    public static final double SMOKE_SPEED = 10.0;
    /** Ground speed per smoke puff per tick, and the most puffs in one tick. */
    public static final double SPEED_PER_PUFF = 15.0;
    /**
     * Example: 45 blocks/s gives 3 puffs, 100 gives the cap of 6.
     */
    public static final int MAX_PUFFS = 6;

    private AircraftEffects() {}

    /**
     * The sonic boom detector's state: whether it is armed (subsonic since the last boom) and
     * whether it fired on this tick.
     */
    public record Boom(boolean armed, boolean fired) {
        /** A fresh airframe is taken to be subsonic. */
        public static final Boom START = new Boom(true, false);
    }

    /** The next detector state: fires on the tick Mach 1 is reached after being subsonic. */
    public static Boom boom(Boom previous, double mach) {
        // Armed: reaching Mach 1 fires and disarms in the same step.
        if (previous.armed()) {
            return mach >= BOOM_MACH ? new Boom(false, true) : Boom.START;
        }
        // Disarmed: re-arms only below 0.95, so hovering at 0.97 after a boom never booms again.
        return new Boom(mach < REARM_MACH, false);
    }

    /** The Mach number of a speed in m/s at world height {@code y}. */
    public static double mach(double speed, double y) {
        // Divides by the speed of sound at the altitude of that height, so the same speed reads a
        // different Mach number higher up.
        return speed / Atmosphere.speedOfSound(Atmosphere.altitudeOf(y));
    }

    /** Whether a wheel just touched down: its compression rose from clear to touching at speed. */
    public static boolean touchdown(double previousCompression, double nowCompression, double groundSpeed) {
        // Only the rising edge counts, so a wheel that stays touching never smokes again.
        return previousCompression < TOUCHING && nowCompression >= TOUCHING && groundSpeed >= SMOKE_SPEED;
    }

    /** Smoke puffs per tick for a wheel rolling at this ground speed, in blocks per second. */
    public static int puffs(double groundSpeed) {
        // The long cast truncates, so under 15 blocks/s gives 0; negative speeds clamp to 0.
        return Math.clamp((long) (groundSpeed / SPEED_PER_PUFF), 0, MAX_PUFFS);
    }
}
