/*
 * Checks the crater terrain math in two parts. The first is the giant crater's height profile
 * against distance from its centre. The second is the placement of deep craters, which must depend
 * on the seed alone and may answer a column only from inside a crater's deep floor.
 */
package com.drarivel.v1.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CraterMathTest {

    @Test
    void giantCraterSinksAtTheCentreRisesAtTheRimAndFadesByRimReach() {
        int radius = ShackleRules.CRATER_RADIUS;
        assertTrue(CraterMath.giantProfile(0, radius) < -10.0);
        assertTrue(CraterMath.giantProfile(radius, radius) > 0.0);
        // At RIM_REACH radii from the centre the profile has faded to zero, within 1e-9.
        assertEquals(0.0, CraterMath.giantProfile(radius * ShackleRules.RIM_REACH, radius), 1.0e-9);
        // Far out, at 500 blocks, the match has no tolerance, so the profile must be exactly 0.0
        // there.
        assertEquals(0.0, CraterMath.giantProfile(500.0, radius));
    }

    @Test
    void deepCratersHoldTheirColumnsAndFollowTheSeedAlone() {
        long seed = CraterSeed.forWorld(12345L, false);
        List<Optional<CraterMath.Crater>> field = scan(seed);
        assertEquals(field, scan(seed));
        // Flipping the boolean passed to CraterSeed.forWorld must change the field, even with the
        // same world seed.
        assertNotEquals(field, scan(CraterSeed.forWorld(12345L, true)));

        List<CraterMath.Crater> found = field.stream().flatMap(Optional::stream).toList();
        assertFalse(found.isEmpty());
        for (CraterMath.Crater crater : found) {
            assertTrue(crater.depth() >= CraterMath.DEEP_DEPTH);
        }
    }

    private static List<Optional<CraterMath.Crater>> scan(long seed) {
        List<Optional<CraterMath.Crater>> field = new ArrayList<>();
        // Samples every 8th column over a 2048-block square, 256 by 256 or 65,536 columns. Empty
        // answers are kept too, so two scans compare position by position.
        for (int x = -1024; x < 1024; x += 8) {
            for (int z = -1024; z < 1024; z += 8) {
                Optional<CraterMath.Crater> crater = CraterMath.deepCraterAt(seed, x, z);
                // A column is only answered by the crater whose deep floor holds it.
                if (crater.isPresent()) {
                    CraterMath.Crater c = crater.get();
                    assertTrue(Math.hypot(x - c.x(), z - c.z()) <= c.radius() * CraterMath.DEEP_PART);
                }
                field.add(crater);
            }
        }
        return field;
    }
}
