/*
 * Checks the quaternion type against Minecraft's yaw and pitch convention and against basic
 * rotation algebra. forward must match the game's look vector, the angles must come back along
 * with roll, composition and inverse rotation must agree, slerp must land on its ends, and
 * integrate must turn in the body frame.
 */
package com.drarivel.v1.common.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class QuatTest {
    /**
     * Two vectors count as equal within a distance of 1e-9, and the failure message shows both.
     */
    private static void near(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1.0e-9, expected + " vs " + actual);
    }

    @Test
    void forwardIsMinecraftsLookVectorAndAnglesComeBack() {
        double yaw = 37.0;
        double pitch = -20.0;
        Quat q = Quat.fromMinecraftAngles(yaw, pitch, 15.0);
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        // Minecraft's look vector: with pitch -20 the nose points up, since y = -sin(-20°) ≈ 0.34.
        near(new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p)), q.forward());

        double[] angles = q.toMinecraftAngles();
        assertEquals(yaw, angles[0], 1.0e-9);
        assertEquals(pitch, angles[1], 1.0e-9);
        assertEquals(15.0, angles[2], 1.0e-9);
        // Positive roll raises the left wing.
        assertTrue(q.left().y > 0.0);

        // Looking straight up makes yaw degenerate, yet 120 must still come back, to the looser
        // 1e-6.
        double[] vertical = Quat.fromMinecraftAngles(120.0, -90.0, 0.0).toMinecraftAngles();
        assertEquals(120.0, vertical[0], 1.0e-6);
    }

    @Test
    void productRotationAndItsInverse() {
        Quat a = Quat.fromAxisAngle(new Vec3(0, 1, 0), 0.7);
        Quat b = Quat.fromAxisAngle(new Vec3(1, 0, 0), -0.4);
        Vec3 v = new Vec3(0.3, -1.2, 2.5);
        // a.mul(b) must rotate like b first and then a.
        near(a.rotate(b.rotate(v)), a.mul(b).rotate(v));
        near(v, a.mul(b).inverseRotate(a.mul(b).rotate(v)));
        // A quarter turn about +z takes +x to +y, which is the right-handed sense.
        near(new Vec3(0, 1, 0), Quat.fromAxisAngle(new Vec3(0, 0, 1), Math.PI / 2).rotate(new Vec3(1, 0, 0)));
    }

    @Test
    void slerpLandsOnItsEndsAndIntegrateTurnsInTheBodyFrame() {
        Quat a = Quat.fromMinecraftAngles(10.0, 5.0, 0.0);
        Quat b = Quat.fromMinecraftAngles(200.0, -30.0, 40.0);
        assertEquals(b, Quat.slerp(a, b, 1.0));
        near(a.forward(), Quat.slerp(a, b, 0.0).forward());

        // A zero rate must hand back the same instance, not a copy.
        assertSame(a, a.integrate(Vec3.ZERO, 0.05));
        // One second of body-frame yaw rate about up swings the nose about the body's own up axis.
        Quat banked = Quat.fromMinecraftAngles(0.0, 0.0, 90.0);
        Quat turned = banked.integrate(new Vec3(0, Math.PI / 2, 0), 1.0).normalized();
        // After the quarter turn the nose points where the banked body's +x pointed before.
        near(banked.rotate(new Vec3(1, 0, 0)), turned.forward());
        assertEquals(1.0, turned.norm(), 1.0e-12);
    }
}
