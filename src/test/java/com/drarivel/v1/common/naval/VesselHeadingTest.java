/*
 * Pins the yaw convention: bowDirection(0) points to +z and bowDirection(90) to -x. For five yaws,
 * some beyond ±180, the bow must match the forward vector of the placement rotation built from
 * placementYaw, and also footprintDirection.
 */
package com.drarivel.v1.common.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.physics.Quat;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VesselHeadingTest {

    @Test
    void placedHullFacesTheBowAndTheKeelLiesAlongIt() {
        assertNear(new Vec3(0.0, 0.0, 1.0), VesselHeading.bowDirection(0.0f));
        assertNear(new Vec3(-1.0, 0.0, 0.0), VesselHeading.bowDirection(90.0f));
        for (float yaw : new float[] {-135.0f, -30.0f, 45.0f, 180.0f, 270.0f}) {
            Vec3 bow = VesselHeading.bowDirection(yaw);
            assertNear(bow, Quat.fromMinecraftAngles(VesselHeading.placementYaw(yaw), 0.0, 0.0).forward());
            assertNear(bow, VesselHeading.footprintDirection(yaw));
        }
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        // Comparing by distance makes all three axes agree within 1e-9; the message is built only
        // on failure.
        assertEquals(0.0, expected.distanceTo(actual), 1.0e-9, () -> expected + " vs " + actual);
    }
}
