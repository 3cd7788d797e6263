package com.drarivel.v1.common.naval;

import net.minecraft.world.phys.Vec3;

/**
 * The turrets' aim, changing no faster than their gears.
 *
 * <p>Each turret remembers where it points, and every server tick closes the gap to the demanded
 * angle by at most {@link #AZIMUTH_RATE}/{@link #ELEVATION_RATE} degrees per second, taken over the
 * fixed 50 ms tick.
 */
public final class TurretAim {
    /** Horizontal traverse, degrees per second. */
    public static final double AZIMUTH_RATE = 4.0;
    /** Elevation, degrees per second. */
    public static final double ELEVATION_RATE = 2.0;
    /** The arc the turret can turn through on either side, degrees. */
    public static final double AZIMUTH_LIMIT = 130.0;

    /** Lowest elevation, degrees. */
    public static final double ELEVATION_MIN = -5.0;
    /**
     * Highest elevation, degrees.
     */
    public static final double ELEVATION_MAX = 45.0;

    /** One server tick, in seconds. */
    public static final double TICK_SECONDS = 1.0 / 20.0;

    private TurretAim() {}

    /**
     * The angle after one tick: as close to the target as the rate allows and no closer, so a turret
     * clipped against its stop arrives at the stop and stays there.
     */
    public static double step(double current, double demanded, double ratePerSecond, double min, double max) {
        // The demand is clamped to the stops before stepping, so an out-of-range demand drives the
        // turret to the nearer stop.
        double target = Math.max(min, Math.min(max, demanded));
        // At AZIMUTH_RATE 4 this is 0.2 degrees per tick, and 0.1 for elevation.
        double most = ratePerSecond * TICK_SECONDS;
        double difference = target - current;
        // Within one step it snaps to the target exactly, so the angle never oscillates around it.
        if (Math.abs(difference) <= most) return target;
        return current + Math.copySign(most, difference);
    }

    public static double stepAzimuth(double current, double demanded) {
        return step(current, demanded, AZIMUTH_RATE, -AZIMUTH_LIMIT, AZIMUTH_LIMIT);
    }

    public static double stepElevation(double current, double demanded) {
        return step(current, demanded, ELEVATION_RATE, ELEVATION_MIN, ELEVATION_MAX);
    }

    /**
     * The direction a gun's axis lies along, in the hull frame, from its traverse and its elevation.
     * Forward is +Z and up is +Y: a zero traverse points at the bow and a positive elevation points
     * above the horizon toward it.
     */
    public static Vec3 barrelDirection(double azimuthDegrees, double elevationDegrees) {
        double azimuth = Math.toRadians(azimuthDegrees);
        double elevation = Math.toRadians(elevationDegrees);
        double horizontal = Math.cos(elevation);
        // Positive traverse swings the barrel towards -X; lay reverses this with atan2(-x, z).
        return new Vec3(-Math.sin(azimuth) * horizontal, Math.sin(elevation), Math.cos(azimuth) * horizontal);
    }

    /** Whether the turret is within one tick's travel of the demanded angle. */
    public static boolean onTarget(double current, double demanded, double ratePerSecond) {
        // The demand is not clamped here, so a demand beyond a stop never reads as on target.
        return Math.abs(demanded - current) <= ratePerSecond * TICK_SECONDS;
    }
}
