package com.drarivel.v1.common.entity;

import com.drarivel.v1.common.world.CelestialBody;

/**
 * The pure mathematics of flight: altitude bands, attitude quality, fuel and descent speed.
 * No Minecraft types appear here, so every rule is a plain function.
 */
public final class FlightModel {
    private FlightModel() {
    }

    /** Altitude treated as space. */
    public static final int SPACE_Y = 1000;
    /** Altitudes below this always fly at base speed; the window quality has no effect. */
    public static final int ALIGN_MIN_Y = 300;
    /** Upper bound of the band where the instantaneous quality applies. */
    public static final int ALIGN_MAX_Y = 800;
    /** Altitude where the sky blend begins. */
    public static final int SKY_BLEND_START_Y = 900;

    /** Countdown length in ticks before the ascent begins. */
    public static final int COUNTDOWN_TICKS = 100;
    /** Ticks the rocket holds after launch. */
    public static final int LAUNCH_HOLD_TICKS = 20;
    /** Length of the touchdown phase in ticks. */
    public static final int TOUCHDOWN_TICKS = 24;

    /** Per-tick ascent acceleration, and the ascent speed cap. */
    public static final double ASCENT_ACCEL = 0.02;
    public static final double ASCENT_MAX_SPEED = 1.5;

    /** RCS turn rate in degrees per tick, and the attitude limit in degrees. */
    public static final double RCS_DEG_PER_TICK = 0.6;
    public static final double ATTITUDE_LIMIT_DEG = 15.0;

    /** Peak deviation of the ever-moving target attitude, in degrees. */
    public static final double TARGET_AMPLITUDE_DEG = 10.0;
    /** Angular error (degrees) at or below which alignment is perfect. */
    public static final double PERFECT_ERROR_DEG = 1.0;
    /** Angular error (degrees) at or above which alignment contributes nothing. */
    public static final double ZERO_QUALITY_ERROR_DEG = 8.0;

    /** Fall speed at or above the retro altitude. */
    public static final double DESCENT_FALL_SPEED = 2.0;
    /** Below this altitude the fall speed scales down with altitude, never below TOUCHDOWN_SPEED. */
    public static final double RETRO_ALTITUDE = 200.0;
    public static final double TOUCHDOWN_SPEED = 0.2;
    /** Altitude at which the gear deploys. */
    public static final double GEAR_DEPLOY_ALTITUDE = 60.0;
    /** Lateral drift speed in blocks per tick. */
    public static final double LATERAL_SPEED = 0.5;
    /** Horizontal radius around home used for descent guidance. */
    public static final double HOME_GUIDANCE_RADIUS = 32.0;

    /** Capacity of the internal tank. */
    public static final int TANK_CAPACITY = 1000;
    /** Earth-Moon fuel costs. */
    public static final int EARTH_TO_MOON_FUEL = 600;
    public static final int MOON_TO_EARTH_FUEL = 300;
    public static final int CANISTER_FUEL = 250;
    public static final int PERCHLORATE_FUEL = 750;
    /** Interplanetary transfer costs. */
    public static final int EARTH_TO_MARS_FUEL = 900;
    public static final int MOON_TO_MARS_FUEL = 600;
    public static final int MARS_TO_EARTH_FUEL = 450;
    public static final int MARS_TO_MOON_FUEL = 450;

    /**
     * Window quality in [0, 1]: 1 at or inside {@link #PERFECT_ERROR_DEG}, 0 at or beyond
     * {@link #ZERO_QUALITY_ERROR_DEG}, linear between.
     */
    public static double quality(final double errorDeg) {
        // Example: error 4.5 gives 1 - 3.5/7 = 0.5.
        if (errorDeg <= PERFECT_ERROR_DEG) {
            return 1.0;
        }
        if (errorDeg >= ZERO_QUALITY_ERROR_DEG) {
            return 0.0;
        }
        return 1.0 - (errorDeg - PERFECT_ERROR_DEG) / (ZERO_QUALITY_ERROR_DEG - PERFECT_ERROR_DEG);
    }

    /**
     * Speed multiplier relative to base speed: 1 below {@link #ALIGN_MIN_Y}, 1 plus the instantaneous
     * quality up to {@link #ALIGN_MAX_Y}, and 1 plus the mean window quality above it.
     */
    public static double speedFactor(final double y, final double quality, final double windowMeanQuality) {
        // Example: at y 500 with quality 0.5 the factor is 1.5; above 800 the window mean replaces
        // the instant value.
        if (y < ALIGN_MIN_Y) {
            return 1.0;
        }
        if (y <= ALIGN_MAX_Y) {
            return 1.0 + quality;
        }
        return 1.0 + windowMeanQuality;
    }

    /** Base speed gain per tick during ascent, capped at {@link #ASCENT_MAX_SPEED}. */
    public static double nextBaseSpeed(final double baseSpeed) {
        // From rest, 75 ticks reach the 1.5 cap at 0.02 per tick.
        return Math.min(ASCENT_MAX_SPEED, baseSpeed + ASCENT_ACCEL);
    }

    /** Target attitude at an instant: a bounded, deterministic waveform derived from the seed. */
    public static double targetPitch(final long seed, final long tick) {
        // Low 16 bits of the seed set the pitch phase; yaw uses the next 16, so the two axes move
        // independently.
        final var phase = (seed & 0xffffL) / 65536.0 * Math.PI * 2;
        // Weights sum to 1, so the result stays within plus or minus TARGET_AMPLITUDE_DEG.
        return TARGET_AMPLITUDE_DEG * (0.62 * Math.sin(tick * 0.031 + phase) + 0.38 * Math.sin(tick * 0.077 + phase * 1.7));
    }

    public static double targetYaw(final long seed, final long tick) {
        final var phase = ((seed >>> 16) & 0xffffL) / 65536.0 * Math.PI * 2;
        return TARGET_AMPLITUDE_DEG * (0.55 * Math.sin(tick * 0.027 + phase) + 0.45 * Math.sin(tick * 0.069 + phase * 2.3));
    }

    /** Angular distance in degrees between the airframe attitude and the target attitude. */
    public static double angularError(final double pitch, final double yaw, final double targetPitch, final double targetYaw) {
        final var dp = pitch - targetPitch;
        final var dy = yaw - targetYaw;
        // Pitch and yaw errors are combined as a Euclidean distance, not a true angle on a sphere.
        return Math.sqrt(dp * dp + dy * dy);
    }

    /**
     * Controlled touchdown: vertical speed (negative = falling), {@link #DESCENT_FALL_SPEED} at or
     * above the retro altitude, scaled linearly with altitude below it but never slower than
     * {@link #TOUCHDOWN_SPEED}.
     */
    public static double descentVerticalSpeed(final double altitude) {
        final double speed;
        if (altitude >= RETRO_ALTITUDE) {
            speed = DESCENT_FALL_SPEED;
        } else {
            // Negative altitude counts as zero. Example: altitude 100 gives 2.0 * 100/200 = 1.0;
            // below 20 the 0.2 floor applies.
            speed = Math.max(TOUCHDOWN_SPEED, DESCENT_FALL_SPEED * Math.max(0, altitude) / RETRO_ALTITUDE);
        }
        return -speed;
    }

    /** Fuel cost of the Earth-Moon leg in either direction. */
    public static int tripFuel(final boolean fromMoon) {
        return fromMoon ? MOON_TO_EARTH_FUEL : EARTH_TO_MOON_FUEL;
    }

    /** The canonical fuel cost between any two bodies. */
    public static int tripFuel(final CelestialBody from, final CelestialBody to) {
        // Same body costs nothing, so callers must reject such trips separately, as navigable
        // does.
        if (from == to) {
            return 0;
        }
        return switch (from) {
            // Any destination other than the named one falls to the remaining body, so a new
            // CelestialBody would be costed silently.
            case EARTH -> to == CelestialBody.MARS ? EARTH_TO_MARS_FUEL : EARTH_TO_MOON_FUEL;
            case MOON -> to == CelestialBody.MARS ? MOON_TO_MARS_FUEL : MOON_TO_EARTH_FUEL;
            case MARS -> to == CelestialBody.MOON ? MARS_TO_MOON_FUEL : MARS_TO_EARTH_FUEL;
        };
    }

    /** Whether a destination is navigable: a pilot is aboard, the rocket is grounded, the destination
     *  differs from the current body and it exists. */
    public static boolean navigable(final boolean isPilot, final RocketPhase phase,
                                    final CelestialBody origin, final CelestialBody destination,
                                    final boolean exists) {
        // Only the two grounded phases allow choosing a destination.
        return isPilot
                && (phase == RocketPhase.DOCKED || phase == RocketPhase.LANDED)
                && destination != origin
                && exists;
    }
}
