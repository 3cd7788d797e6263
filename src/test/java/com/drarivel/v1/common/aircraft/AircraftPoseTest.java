/*
 * Round-trips three AircraftPose packings through their pack and unpack pairs: door fractions,
 * pilot controls (with the flap step given separately on unpack) and per-wheel compression. Each
 * check asserts how much precision the packing keeps and which edge values must come back exact.
 */
package com.drarivel.v1.common.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AircraftPoseTest {
    @Test
    void doorsSurviveThePackWithFullStayingFull() {
        // Full (1.0) and shut (0.0) must come back exact, while the middle value may drift by one
        // step in 255. A value of 0.995 must stay at 0.99 or above rather than falling a whole
        // step.
        var doors = AircraftPose.unpackDoors(AircraftPose.packDoors(new AircraftPose.Doors(1.0, 0.0, 0.5, 0.995)));
        assertEquals(1.0, doors.canopy());
        assertEquals(0.0, doors.ramp());
        assertEquals(0.5, doors.bay(), 1.0 / 255);
        assertTrue(doors.hook() >= 0.99);
        // A packed word of zero decodes to the closed door set.
        assertEquals(AircraftPose.Doors.CLOSED, AircraftPose.unpackDoors(0));
    }

    @Test
    void inputSurvivesThePack() {
        var sent = new AircraftControls(-1.0, 0.5, -0.25, 0.73, 0, 1.0, true, false);
        // The controls are built with flap step 0, yet flapStep() reads back 2, so the flap step
        // comes from unpackInput's second argument and not from the packed bits.
        var got = AircraftPose.unpackInput(AircraftPose.packInput(sent), 2);
        // The three stick axes are allowed one step in 63. Throttle must survive to within 1e-9,
        // so it is carried almost exactly.
        assertEquals(-1.0, got.pitch(), 1.0 / 63);
        assertEquals(0.5, got.roll(), 1.0 / 63);
        assertEquals(-0.25, got.yaw(), 1.0 / 63);
        assertEquals(0.73, got.throttle(), 1.0e-9);
        assertEquals(2, got.flapStep());
        assertEquals(1.0, got.brake());
        assertTrue(got.reverse());
        assertEquals(false, got.afterburner());
        var burner = new AircraftControls(0.0, 0.0, 1.0, 1.0, 1, 0.0, false, true);
        // Passing the same flap step it was built with (1), the afterburner case must come back as
        // an equal record.
        assertEquals(burner, AircraftPose.unpackInput(AircraftPose.packInput(burner), 1));
        assertEquals(AircraftControls.NEUTRAL, AircraftPose.unpackInput(0, 0));
    }

    @Test
    void compressionSurvivesThePackWithoutDroppingBelowTouch() {
        // Three wheel values are packed into one int. Index 3, beyond the three given, unpacks to
        // 0.0. The small 0.01 must not round down to zero, and 1.234 may drift by 1/512.
        int packed = AircraftPose.packCompression(new double[] {0.0, 0.01, 1.234});
        assertEquals(0.0, AircraftPose.unpackCompression(packed, 0));
        assertTrue(AircraftPose.unpackCompression(packed, 1) >= 0.01);
        assertEquals(1.234, AircraftPose.unpackCompression(packed, 2), 1.0 / 512);
        assertEquals(0.0, AircraftPose.unpackCompression(packed, 3));
    }
}
