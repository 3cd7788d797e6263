package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * Everything that can contribute forces to a body: gravity, buoyancy, thrust,
 * drag, wind.
 *
 * <p>This is the seam between the integrator and the rest of the simulation. The
 * integrator knows nothing about water or props, it takes a {@code ForceModel}
 * and calls it.
 *
 * <h3>Layering</h3>
 * Sources are layered with {@link #and}:
 * <pre>
 * ForceModel model = ForceModel.gravity(mass, g)
 *         .and(buoyancy)
 *         .and(engine);
 * </pre>
 * Each model deposits into the same {@link Wrench}. A force applied away from the
 * centre of mass carries its torque with it through {@code tau = r x F}.
 */
@FunctionalInterface
public interface ForceModel {

    void accumulate(BodyState state, double time, Wrench out);

    /** Runs this model, then {@code other}, into the same wrench. */
    default ForceModel and(ForceModel other) {
        // Order matters only for side effects; both models add into the same wrench, so their
        // forces sum.
        return (state, time, out) -> {
            accumulate(state, time, out);
            other.accumulate(state, time, out);
        };
    }

    /** World-down gravity acting at the centre of mass. */
    static ForceModel gravity(double mass, double g) {
        // Built once outside the lambda; the same force is added on every call regardless of state
        // or time.
        Vec3 force = new Vec3(0, -mass * g, 0);
        // Added without a point, so gravity produces no torque.
        return (state, time, out) -> out.addForce(force);
    }
}
