package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Atmosphere;
import com.drarivel.v1.common.physics.BodyState;

import net.minecraft.world.phys.Vec3;

/**
 * The cockpit instruments: what the pilot's HUD shows, read off one tick's body state.
 */
public final class AircraftInstruments {
    /** Below this airspeed, m/s, no stall is warned of: a parked or taxiing wing is not flying. */
    static final double STALL_WARNING_SPEED = 10.0;

    private AircraftInstruments() {}

    /**
     * One tick's readings. Speeds in m/s, altitude in metres above sea level, angles in degrees:
     * heading is a compass bearing (0 north, 90 east), pitch is positive nose up, roll positive
     * left wing up, angle of attack positive with the flight path below the nose and sideslip
     * positive with it toward the right wing.
     */
    public record Reading(
            double airspeed,
            double altitude,
            double verticalSpeed,
            double heading,
            double pitch,
            double roll,
            double angleOfAttack,
            double sideslip,
            double gLoad,
            double mach,
            boolean stallWarning) {
    }

    /**
     * Reads the instruments for {@code state}, with {@code velocityBefore} the velocity a tick
     * earlier for the load factor and {@code shown} the controls the surfaces are deflected by.
     */
    public static Reading read(AircraftType type, BodyState state, Vec3 velocityBefore, AircraftControls shown) {
        var attitude = state.attitude();
        Vec3 velocity = state.velocity();
        double airspeed = velocity.length();
        double y = state.position().y;
        double[] angles = attitude.toMinecraftAngles();
        // Minecraft's yaw 0 faces south (+Z), so the compass bearing is half a turn on.
        double heading = floorMod(angles[0] + 180, 360);

        Vec3 body = state.velocityInBody();
        // Positive when the flow meets the wing from below the nose; with body z negative, as when
        // rolling backwards, it reads beyond 90 degrees.
        double alpha = Math.toDegrees(Math.atan2(-body.y, body.z));
        // At rest there is no flight path, and the sideslip reads zero.
        double beta = airspeed > 0 ? Math.toDegrees(Math.asin(Math.clamp(-body.x / airspeed, -1, 1))) : 0;

        // The felt acceleration along the body's up axis: the velocity change plus gravity, so
        // level flight reads 1 g.
        Vec3 felt = velocity.subtract(velocityBefore).scale(1 / AircraftType.TICK_SECONDS).add(0, Atmosphere.G0, 0);
        // Projected on the body's up axis: level and unaccelerated reads 1, inverted reads -1, a
        // free fall reads 0.
        double load = felt.dot(attitude.up()) / Atmosphere.G0;

        // Minecraft's pitch is positive nose down, so it is negated to read positive nose up.
        return new Reading(
                airspeed,
                Atmosphere.altitudeOf(y),
                velocity.y,
                heading,
                -angles[1],
                angles[2],
                alpha,
                beta,
                load,
                AircraftEffects.mach(airspeed, y),
                airspeed >= STALL_WARNING_SPEED && stalled(type, state, shown));
    }

    /** Whether a flapped wing is past its stall knee at its deflection under {@code shown}. */
    static boolean stalled(AircraftType type, BodyState state, AircraftControls shown) {
        double flapAngle = type.flapAngle(shown.flapStep());
        double mach = AircraftEffects.mach(state.velocity().length(), state.position().y);
        // Only flapped surfaces are checked, and the first stalled one is enough.
        for (var s : type.surfaces()) {
            if (!s.flap()) {
                continue;
            }
            var wing = s.surface();
            // The wing's own angle of attack, taken as LiftingSurface.accumulate takes it.
            Vec3 flow = wing.mount().inverseRotate(state.pointVelocityInBody(wing.position()));
            double alpha = Math.atan2(-flow.y, flow.z);
            double deflection = flapAngle + s.pitch() * shown.pitch() + s.roll() * shown.roll() + s.yaw() * shown.yaw();
            // The height over span is infinite here, so the warning ignores ground effect.
            if (wing.coefficients(alpha, deflection, Double.POSITIVE_INFINITY, mach).stallBlend() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike %, never negative: -90 gives 270, 360 gives 0.
     */
    private static double floorMod(double value, double modulus) {
        double mod = value % modulus;
        return mod < 0 ? mod + modulus : mod;
    }
}
