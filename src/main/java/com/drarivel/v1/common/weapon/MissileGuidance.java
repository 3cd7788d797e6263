package com.drarivel.v1.common.weapon;

import com.drarivel.v1.common.physics.Atmosphere;

import net.minecraft.world.phys.Vec3;

/**
 * The missile flight model in world coordinates: proportional navigation with
 * a gravity bias, the lateral acceleration clamped to the airframe's limit,
 * and semi-implicit Euler integration (velocity first, then position) in
 * fixed sub-steps of {@link #STEP_SECONDS}, {@link #STEPS_PER_TICK} per tick.
 *
 * <p>The model is deliberately an idealisation: the seeker sees the target's
 * true position and velocity, with no gimbal limit, seeker noise, lag, or
 * altitude-dependent drag.
 */
public final class MissileGuidance {
    public static final double STEP_SECONDS = 0.005;
    public static final int STEPS_PER_TICK = 10;

    public record Spec(
            /** Navigation ratio N, dimensionless. */
            double navigationConstant,
            /** Motor thrust acceleration while burning, m/s². */
            double boostAcceleration,
            /** Burn duration, seconds; coast afterwards. */
            double burnSeconds,
            /** Quadratic drag coefficient: deceleration = k · |v|². */
            double dragPerMetre,
            /** The airframe's lateral acceleration limit, m/s². */
            double lateralLimit,
            /** Proximity fuse radius, metres. */
            double fuseRadius,
            /** Seconds after launch before the proximity fuse may fire. */
            double armingSeconds,
            /** Flight time: past this the missile self-detonates. */
            double lifetimeSeconds
    ) {
        public Spec {
            // The negated conjunction also rejects NaN in any field.
            if (!(navigationConstant > 0 && boostAcceleration >= 0 && burnSeconds >= 0
                    && dragPerMetre >= 0 && lateralLimit > 0 && fuseRadius > 0
                    && armingSeconds >= 0 && lifetimeSeconds > armingSeconds)) {
                throw new IllegalArgumentException(
                        "a missile needs positive guidance, a lateral limit, a fuse, "
                                + "and a life longer than its arming time");
            }
        }
    }

    /**
     * The GUIDED_MISSILE constants: N = 4, a 200 m/s² boost for 0.8 s, drag
     * 0.0001 per metre, a 350 m/s² lateral limit, a 4-block fuse armed after
     * 0.25 s, and a 6 s lifetime.
     */
    public static final Spec GUIDED_MISSILE = new Spec(
            4.0, 200.0, 0.8, 0.0001, 350.0, 4.0, 0.25, 6.0);

    /** Kinematic state: position, velocity and seconds since launch. */
    public record State(Vec3 position, Vec3 velocity, double age) {
    }

    private MissileGuidance() {
    }

    /**
     * The guidance law: proportional navigation on the (position, velocity)
     * pair — lateral command N·(ω × v) plus a gravity bias, with the
     * component along the heading removed and the rest clamped to the lateral
     * limit. Zero command when the two are on top of each other or the
     * missile is not moving.
     */
    public static Vec3 command(Spec spec, State missile, Vec3 targetPosition, Vec3 targetVelocity) {
        Vec3 los = targetPosition.subtract(missile.position());
        double range2 = los.lengthSqr();
        double speed = missile.velocity().length();
        // These thresholds avoid dividing by a zero range or a zero speed.
        if (range2 < 1e-12 || speed < 1e-9) {
            return Vec3.ZERO;
        }
        Vec3 relative = targetVelocity.subtract(missile.velocity());
        // Line-of-sight rate ω = (r × v_rel) / |r|².
        Vec3 omega = los.cross(relative).scale(1.0 / range2);
        // Turned across the missile's own velocity, not scaled by the closing speed, the command
        // steers toward the target while the range opens too, as after a vertical launch.
        Vec3 wanted = omega.cross(missile.velocity()).scale(spec.navigationConstant())
                .add(0.0, Atmosphere.G0, 0.0);
        Vec3 heading = missile.velocity().scale(1.0 / speed);
        return clampLateral(wanted, heading, spec.lateralLimit());
    }

    /** Strip the axial component and bound the lateral remainder by the airframe. */
    static Vec3 clampLateral(Vec3 wanted, Vec3 heading, double limit) {
        // Only the part across the heading is kept, so guidance never adds speed along the flight
        // path. Speed comes from thrust and drag alone.
        Vec3 lateral = wanted.subtract(heading.scale(wanted.dot(heading)));
        double magnitude = lateral.length();
        // For example, a wanted lateral of 700 m/s² is scaled down to the 350 limit while keeping
        // its direction.
        return magnitude > limit ? lateral.scale(limit / magnitude) : lateral;
    }

    /**
     * One constant-step symplectic-Euler sub-step under a given lateral command:
     * thrust along the velocity while burning, quadratic drag against the
     * motion, and gravity.
     */
    public static State step(Spec spec, State missile, Vec3 lateral, double h) {
        Vec3 velocity = missile.velocity();
        double speed = velocity.length();
        // Thrust follows the current velocity and needs some motion, so a missile at rest gets no
        // boost.
        Vec3 thrust = speed > 1e-9 && missile.age() < spec.burnSeconds()
                ? velocity.scale(spec.boostAcceleration() / speed) : Vec3.ZERO;
        Vec3 acceleration = lateral.add(thrust)
                .add(velocity.scale(-spec.dragPerMetre() * speed))
                .add(0.0, -Atmosphere.G0, 0.0);
        Vec3 next = velocity.add(acceleration.scale(h)); // v first
        // Position advances with the updated velocity, which is the semi-implicit order. Reversing
        // the order changes the trajectory.
        return new State(missile.position().add(next.scale(h)), next, missile.age() + h);
    }

    // ------------------------------------------------------------- geometry
    //
    // Closest approach of two points moving linearly over the same sub-step.

    /** Fraction in [0, 1] of the sub-step at which the point moving a0→a1 comes closest to the one moving b0→b1. */
    public static double closestApproachFraction(Vec3 a0, Vec3 a1, Vec3 b0, Vec3 b1) {
        Vec3 start = a0.subtract(b0);
        Vec3 drift = a1.subtract(a0).subtract(b1.subtract(b0));
        double squared = drift.lengthSqr();
        // When the relative motion is near zero, every fraction is equally close, and 0 is
        // returned.
        return squared < 1e-18 ? 0.0 : Math.clamp(-start.dot(drift) / squared, 0.0, 1.0);
    }

    /** The minimum distance at {@link #closestApproachFraction}. */
    public static double closestApproach(Vec3 a0, Vec3 a1, Vec3 b0, Vec3 b1) {
        double s = closestApproachFraction(a0, a1, b0, b1);
        return a0.subtract(b0).add(a1.subtract(a0).subtract(b1.subtract(b0)).scale(s)).length();
    }
}
