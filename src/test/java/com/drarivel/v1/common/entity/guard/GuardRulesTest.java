/*
 * Checks the guards' decision rules as plain functions of numbers and flags, with no world or
 * entities involved.
 */
package com.drarivel.v1.common.entity.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GuardRulesTest {
    @Test
    void stanceHoldsAcrossTheEdgeAndCreepersAreMetWithTheCrossbow() {
        // At 6.3 the stance passed in comes back unchanged for both stances, so neither switches
        // there.
        assertEquals(GuardStance.HALBERD, GuardRules.stanceFor(6.3, false, GuardStance.HALBERD));
        assertEquals(GuardStance.CROSSBOW, GuardRules.stanceFor(6.3, false, GuardStance.CROSSBOW));
        // At 5.4 a crossbow guard switches to the halberd.
        assertEquals(GuardStance.HALBERD, GuardRules.stanceFor(5.4, false, GuardStance.CROSSBOW));
        // With the flag set, the crossbow is chosen even at 1.0 and from the halberd.
        assertEquals(GuardStance.CROSSBOW, GuardRules.stanceFor(1.0, true, GuardStance.HALBERD));
        assertFalse(GuardRules.mayShoot(5.0, true));
        assertTrue(GuardRules.mayShoot(5.0, false));
    }

    @Test
    void emergenciesAndRetreat() {
        // With the other arguments equal, 5.0 in the second place gives an emergency and 7.0 does
        // not.
        assertTrue(GuardRules.emergency(0.4, 5.0, false, 0.0, false));
        assertFalse(GuardRules.emergency(0.4, 7.0, false, 0.0, false));
        // With the third flag set, 0.9 in the fourth place gives an emergency and 0.5 does not.
        assertTrue(GuardRules.emergency(1.0, 15.0, true, 0.9, false));
        assertFalse(GuardRules.emergency(1.0, 15.0, true, 0.5, false));
        // The last flag alone is enough, even at 4.0.
        assertTrue(GuardRules.emergency(1.0, 4.0, false, 0.0, true));

        // With 3.0 first and all else 0, the point comes out at x 10, z 0, further along the same
        // axis.
        double[] away = GuardRules.retreatPoint(3.0, 0.0, 0.0, 0.0, 0.0);
        assertEquals(10.0, away[0], 1.0e-9);
        assertEquals(0.0, away[1], 1.0e-9);
    }
}
