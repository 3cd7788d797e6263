package com.drarivel.v1.common.transit.escalator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drarivel.v1.common.transit.escalator.EscalatorPath.Reason;
import com.drarivel.v1.common.transit.escalator.EscalatorPath.Refused;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class EscalatorPathTest {

    @Test
    void solvedPathFillsItsColumnsAndIsMeasuredByArcLength() {
        // Each spec is {incline degrees, columns, rise}.
        for (int[] spec : new int[][] {{30, 10, 3}, {45, 8, 4}}) {
            EscalatorPath path = assertInstanceOf(EscalatorPath.Ready.class,
                    EscalatorPath.solve(spec[0], spec[1], spec[2])).path();
            // The radius closes the horizontal budget: the top landing ends at (rise, columns).
            Vec3 end = path.point(path.exitLength());
            assertEquals(spec[2], end.y, 1e-9);
            assertEquals(spec[1], end.z, 1e-9);
            // The polyline through point(s) is as long as the solved length, and the nosing line
            // seen from z agrees with the path everywhere.
            double walked = 0;
            Vec3 last = path.point(0);
            // Summing 2000 chords approximates the arc length to within 1e-3 of exitLength().
            for (int i = 1; i <= 2000; i++) {
                Vec3 next = path.point(path.exitLength() * i / 2000);
                walked += next.distanceTo(last);
                assertEquals(next.y, path.nosingLineY(next.z), 1e-6);
                last = next;
            }
            assertEquals(path.exitLength(), walked, 1e-3);
        }
    }

    @Test
    void refusesPathsItCannotBuild() {
        // 12 columns leave an arc radius of about 9.7 for 30 degrees and a rise of 3.
        assertEquals(Reason.RADIUS_OUT_OF_RANGE, reason(EscalatorPath.solve(30, 12, 3)));
        // At 45 degrees with a rise of 1 in 5 columns the two arcs alone climb past the rise.
        assertEquals(Reason.NEGATIVE_STRAIGHT, reason(EscalatorPath.solve(45, 5, 1)));
        // A flat run of 33 columns is over the length limit.
        assertEquals(Reason.TOO_LONG, reason(EscalatorPath.solve(0, 33, 0)));
        // Flat runs must not rise, and inclined runs must rise; both cases are refused.
        assertEquals(Reason.FLAT_WITH_RISE, reason(EscalatorPath.solve(0, 8, 1)));
        assertEquals(Reason.INCLINE_WITHOUT_RISE, reason(EscalatorPath.solve(30, 10, 0)));
    }

    private static Reason reason(EscalatorPath.Result result) {
        return assertInstanceOf(Refused.class, result).reason();
    }
}
