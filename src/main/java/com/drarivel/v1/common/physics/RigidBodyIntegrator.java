package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * One physics step: semi-implicit Euler for linear motion and classical RK4 on Euler's rotation equation for the angular
 * velocity. Longer intervals are split into equal sub-steps of at most {@value #MAX_STEP} s.
 */
public final class RigidBodyIntegrator {
    /** Longest sub-step, seconds. */
    public static final double MAX_STEP = 0.005;

    private RigidBodyIntegrator() {
    }

    /** How many {@link #MAX_STEP} sub-steps cover {@code seconds}; never fewer than one. */
    public static int substepsFor(double seconds) {
        // The small epsilon keeps exact multiples of MAX_STEP from gaining an extra sub-step through rounding.
        return Math.max(1, (int) Math.ceil(seconds / MAX_STEP - 1.0e-9));
    }

    /** Deterministic sub-cycling: equal steps covering {@code seconds}. */
    public static BodyState advance(BodyState state, MassProperties mass, ForceModel model, double time, double seconds) {
        int steps = substepsFor(seconds);
        // All sub-steps are equal, so the same interval always gives the same sequence; for
        // example, 0.012 s becomes 3 steps of 0.004 s.
        double h = seconds / steps;
        BodyState current = state;

        for (int i = 0; i < steps; i++) {
            current = step(current, mass, model, time + i * h, h);
        }

        return current;
    }

    public static BodyState step(BodyState state, MassProperties mass, ForceModel model, double time, double dt) {
        Wrench wrench = new Wrench();
        model.accumulate(state, time, wrench);

        // Semi-implicit Euler moves the position with the updated velocity, not the old one.
        Vec3 velocity = state.velocity().add(wrench.force().scale(dt / mass.mass()));
        Vec3 position = state.position().add(velocity.scale(dt));

        // dω/dt = I⁻¹(τ − ω×(Iω)). RK4 reuses the same external torque at every stage.
        Vec3 torque = wrench.torque();
        Vec3 omega0 = state.angularVelocity();

        Vec3 k1 = angularAcceleration(omega0, torque, mass);
        Vec3 k2 = angularAcceleration(omega0.add(k1.scale(dt * 0.5)), torque, mass);
        Vec3 k3 = angularAcceleration(omega0.add(k2.scale(dt * 0.5)), torque, mass);
        Vec3 k4 = angularAcceleration(omega0.add(k3.scale(dt)), torque, mass);

        Vec3 omega = omega0.add(k1.add(k2.scale(2.0)).add(k3.scale(2.0)).add(k4).scale(dt / 6.0));
        // The attitude is advanced with the average of the start and end angular rates, then
        // renormalised to limit drift of the quaternion's length.
        Quat attitude = state.attitude().integrate(omega0.add(omega).scale(0.5), dt).normalized();

        return new BodyState(position, attitude, velocity, omega);
    }

    static Vec3 angularAcceleration(Vec3 omega, Vec3 torque, MassProperties mass) {
        Vec3 angularMomentum = mass.inertia().times(omega);
        return mass.inverseInertia().times(torque.subtract(omega.cross(angularMomentum)));
    }
}
