package com.drarivel.v1.common.physics;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Buoyancy and quadratic hydrodynamic drag, driven by a {@link SeaState}.
 *
 * <p>Each {@link HullSample} is treated independently. The part of it below the
 * wave surface gives a displaced volume and an upward force of {@code rho*g*V},
 * applied at the sample's own point. Summing over the samples is what lets the
 * hull pitch and roll: a wave that lifts the stern but not the bow lifts the
 * stern more, and {@code tau = r x F} turns that into rotation. Nothing here
 * needs to know the hull's shape.
 *
 * <p>The drag is the simplified {@code 1/2*rho*A*sign(v)*v^2} form, scaled by the
 * submerged fraction of each sample. The drag coefficient is carried by the
 * samples' drag areas.
 */
public final class Buoyancy {

    /** Density of water, in kg/m^3. */
    public static final double WATER_DENSITY = 1000.0;

    private Buoyancy() {
    }

    /**
     * Adds the buoyancy and drag of every sample into {@code out}.
     *
     * @return the total submerged volume, a cheap measure of how deep the body sits
     */
    public static double accumulate(
            BodyState state,
            List<HullSample> samples,
            SeaState sea,
            double time,
            Wrench out) {

        double submergedVolume = 0.0;
        for (HullSample sample : samples) {
            Vec3 point = state.toWorld(sample.position());
            // The surface is sampled at the sample's world x and z, so a tilted hull reads
            // different wave heights at each sample.
            double surfaceY = sea.surfaceY(point.x, point.z, time);

            // Height of the surface above the sample's base -> the portion
            // of it that is under the surface.
            double fraction = Math.clamp((surfaceY - (point.y - sample.height() / 2)) / sample.height(), 0.0, 1.0);
            // Samples entirely above the surface add neither buoyancy nor drag.
            if (fraction <= 0.0) {
                continue;
            }

            double volume = sample.volume() * fraction;
            submergedVolume += volume;

            // Archimedes: rho*g times the displaced volume, straight up.
            double force = 9806.65 * volume;
            // Applied at the sample's point so the offset from the centre of mass yields a torque.
            out.addForceAt(state, sample.position(), new Vec3(0, force, 0));

            // Drag follows the water moving over the sample, which is not the same
            // as the body moving through still water: only the difference between
            // the local water velocity and the point's velocity loads the hull.
            Vec3 waterVelocity = sea.waterVelocity(point.x, point.y, point.z, time);
            Vec3 relative = waterVelocity.subtract(state.pointVelocityInWorld(sample.position()));
            // Drag areas are per body axis, so the relative flow is taken into the body frame
            // before scaling.
            Vec3 body = state.attitude().inverseRotate(relative);

            Vec3 area = sample.dragAreas();
            // 500 is half of WATER_DENSITY, the 1/2*rho factor; scaling by fraction lets a partly
            // emerged sample drag proportionally less.
            double w = 500.0 * fraction;
            // v*|v| keeps the sign of each component, so drag points along the relative flow and
            // grows with speed squared.
            Vec3 drag = new Vec3(
                    w * area.x * body.x * Math.abs(body.x),
                    w * area.y * body.y * Math.abs(body.y),
                    w * area.z * body.z * Math.abs(body.z));
            // Rotated back to world axes before adding, since Wrench takes world-frame forces
            // here.
            out.addForceAt(state, sample.position(), state.attitude().rotate(drag));
        }
        return submergedVolume;
    }

    /** The contribution as a {@link ForceModel}. */
    public static ForceModel model(List<HullSample> samples, SeaState sea) {
        // The returned submerged volume is dropped; only the forces reach the wrench.
        return (state, time, out) -> accumulate(state, samples, sea, time, out);
    }
}
