package com.drarivel.v1.common.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TurretAimTest {

    @Test
    void slewsAtMostOneTicksTravelThenSnaps() {
        // 4 deg/s and 2 deg/s over a 50 ms tick.
        assertEquals(0.2, TurretAim.stepAzimuth(0.0, 90.0), 1e-12);
        assertEquals(-0.1, TurretAim.stepElevation(0.0, -3.0), 1e-12);
        // Within one tick's travel it lands on the demand exactly.
        assertEquals(10.15, TurretAim.stepAzimuth(10.0, 10.15), 1e-12);
    }

    @Test
    void demandsPastTheStopsDriveToTheStopAndHold() {
        double azimuth = 129.9;
        double elevation = -4.95;
        // Five steps allow 1.0 more azimuth and 0.5 more elevation. The stops lie within that
        // reach, so the clamp decides where each ends.
        for (int i = 0; i < 5; i++) {
            azimuth = TurretAim.stepAzimuth(azimuth, 170.0);
            elevation = TurretAim.stepElevation(elevation, -30.0);
        }
        assertEquals(TurretAim.AZIMUTH_LIMIT, azimuth, 1e-12);
        assertEquals(TurretAim.ELEVATION_MIN, elevation, 1e-12);
        // Parked against the stop, it never reads as on target for the unreachable demand.
        assertFalse(TurretAim.onTarget(azimuth, 170.0, TurretAim.AZIMUTH_RATE));
    }
}
