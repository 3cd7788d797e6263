/*
 * Checks the firearm definitions: the registered count, the fire-rate figure and action flags, and
 * that the FirearmType constructor rejects bad values with IllegalArgumentException.
 */
package com.drarivel.v1.common.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FirearmTypeTest {
    @Test
    void everyGunIsValidAndOnlyAutoKeepsFiring() {
        assertEquals(5, FirearmTypes.ALL.size());
        // A cycle of 2 ticks at 20 ticks per second gives 1200 / 2 = 600 rounds per minute.
        assertEquals(600.0, gun("ok", FirearmType.Action.AUTO, 2, 1.0).roundsPerMinute(), 1.0e-12);
        assertTrue(FirearmType.Action.AUTO.automatic() && !FirearmType.Action.SEMI.automatic());
        assertTrue(FirearmType.Action.BOLT.manual() && !FirearmType.Action.SEMI.manual());
    }

    @Test
    void brokenGunsAreRefused() {
        // "Bad-Id" is refused where "ok" passes, with all else equal.
        assertThrows(IllegalArgumentException.class, () -> gun("Bad-Id", FirearmType.Action.SEMI, 2, 1.0));
        // A cycle of 0 ticks is refused.
        assertThrows(IllegalArgumentException.class, () -> gun("cycle", FirearmType.Action.SEMI, 0, 1.0));
        // The aimed spread may not exceed the hip spread.
        assertThrows(IllegalArgumentException.class, () -> gun("spread", FirearmType.Action.SEMI, 2, 5.0));
    }

    /**
     * Every other constructor argument is fixed, so each failing case differs from a valid gun
     * only in id, action, cycle or aim spread.
     */
    private static FirearmType gun(String id, FirearmType.Action action, int cycle, double aimSpread) {
        return new FirearmType(id, action, 30, cycle, 40, 50, 10, 1, 3.0, aimSpread, 100.0, 5.0F,
                1.0, 1, 0.1, 0.01, 1.0, 1.0, 0.5, false, false);
    }
}
