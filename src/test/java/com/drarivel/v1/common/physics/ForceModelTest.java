/*
 * Checks three force contributors of the rigid-body physics against numbers worked by hand:
 * gravity integrated over twenty 0.05 s steps, a lifting surface's lift against angle and its
 * stall, and buoyancy on a hull sample half under water. Each test builds a BodyState, passes it
 * to the force code, and reads back the advanced state or the Wrench that was filled.
 */
package com.drarivel.v1.common.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ForceModelTest {
    /**
     * A 100 kg body; the same 100 goes to gravity below, and the test expects the result to fall
     * at exactly g.
     */
    private static final MassProperties BODY = MassProperties.of(100.0, Inertia.box(100.0, 1.0, 1.0, 1.0));

    @Test
    void aBodyFallsUnderGravity() {
        BodyState state = BodyState.at(new Vec3(0, 100, 0), Quat.IDENTITY);
        for (int tick = 0; tick < 20; tick++) {
            // Twenty steps of 0.05 s cover 1.0 s, and each step gets its start time as tick *
            // 0.05.
            state = RigidBodyIntegrator.advance(state, BODY, ForceModel.gravity(100.0, 9.80665), tick * 0.05, 0.05);
        }
        // After 1.0 s the vertical speed should be exactly -g * 1.0.
        assertEquals(-9.80665, state.velocity().y, 1.0e-9);
        // Semi-implicit Euler lands within one sub-step's worth of the exact g t^2 / 2.
        assertEquals(100.0 - 9.80665 / 2, state.position().y, 0.03);
        // The test expects gravity alone to leave the attitude at IDENTITY.
        assertEquals(Quat.IDENTITY, state.attitude());
    }

    @Test
    void liftGrowsWithAngleThenStalls() {
        LiftingSurface wing = new LiftingSurface(Vec3.ZERO, Quat.IDENTITY, 18.0, 8.0, 0.85, 0.02,
                Math.toRadians(-2.0), Math.toRadians(14.0), 0.0);
        double at4 = wing.coefficients(Math.toRadians(4.0), 0.0, Double.POSITIVE_INFINITY, 0.0).lift();
        double at8 = wing.coefficients(Math.toRadians(8.0), 0.0, Double.POSITIVE_INFINITY, 0.0).lift();
        double atStall = wing.coefficients(Math.toRadians(14.0), 0.0, Double.POSITIVE_INFINITY, 0.0).lift();
        LiftingSurface.Coefficients stalled = wing.coefficients(Math.toRadians(40.0), 0.0, Double.POSITIVE_INFINITY, 0.0);
        // 10/6 is (8 - (-2)) / (4 - (-2)), so lift must be linear in the angle measured from the
        // -2 degree constructor argument.
        assertEquals(10.0 / 6.0, at8 / at4, 1.0e-9);
        // At 40 degrees, far past the 14 degree argument, the stall blend is fully 1.
        assertEquals(1.0, stalled.stallBlend());
        assertTrue(stalled.lift() < atStall && stalled.drag() > 0.5);

        // Air from ahead and below pushes the wing up.
        BodyState flying = new BodyState(Vec3.ZERO, Quat.IDENTITY, new Vec3(0, -3, 50), Vec3.ZERO);
        Wrench out = new Wrench();
        // 1.225 is sea-level air density in kg/m³, and the body moves 50 m/s along +z while
        // sinking 3 m/s, so the air meets the wing at about atan(3/50) ≈ 3.4 degrees.
        wing.accumulate(flying, 1.225, 0.0, Double.POSITIVE_INFINITY, 0.15, out);
        assertTrue(out.force().y > 0.0);
    }

    @Test
    void aHullSampleHalfUnderWaterFloatsOnHalfItsVolume() {
        HullSample sample = new HullSample(Vec3.ZERO, 8.0, 2.0, new Vec3(1, 1, 1));
        BodyState state = BodyState.at(new Vec3(0, 63, 0), Quat.IDENTITY);
        Wrench out = new Wrench();
        // The body centre sits exactly on the calm level of 63, so half of the sample's 8.0 is
        // under water, which gives 4.0.
        double submerged = Buoyancy.accumulate(state, List.of(sample), SeaState.calm(63.0), 0.0, out);
        assertEquals(4.0, submerged, 1.0e-9);
        // 9806.65 is 1000 × 9.80665, so the upward force is 1000 × g × 4.0 = 39226.6.
        assertEquals(9806.65 * 4.0, out.force().y, 1.0e-6);
    }
}
