/*
 * Checks the catapult and arresting-wire rules directly with chosen numbers: when each engages,
 * and how much speed it adds or removes per step.
 */
package com.drarivel.v1.common.airport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AirportRulesTest {
    @Test
    void catapultPushesOnlyAtFullThrottleUpToLaunchSpeed() {
        // 30 m/s² × 0.05 s gives 1.5, and throttle 0.9 still counts while 0.89 does not. At speed
        // 70 with a 0.5 s step the push is 5, not the 15 the acceleration alone would give.
        assertEquals(1.5, CatapultRule.push(true, 0.9, 0.0, 10.0, 0.05), 1.0e-12);
        assertEquals(5.0, CatapultRule.push(true, 1.0, 0.0, 70.0, 0.5), 1.0e-12);
        assertEquals(0.0, CatapultRule.push(true, 0.89, 0.0, 10.0, 0.05));
        assertEquals(0.0, CatapultRule.push(true, 1.0, 0.1, 10.0, 0.05));
        assertEquals(0.0, CatapultRule.push(false, 1.0, 0.0, 10.0, 0.05));
    }

    @Test
    void wireTrapsAHookThatCrossesItAndStopsTheRoll() {
        assertTrue(ArrestingRule.crosses(2.0, 64.5, -1.0, 64.2, 0.0, 64.1));
        assertFalse(ArrestingRule.crosses(2.0, 66.0, -1.0, 66.0, 0.0, 64.1));
        assertFalse(ArrestingRule.crosses(2.0, 64.5, 1.0, 64.5, 0.0, 64.1));
        assertTrue(ArrestingRule.engages(1.0, true, 40.0, true));
        assertFalse(ArrestingRule.engages(0.9, true, 40.0, true));
        assertFalse(ArrestingRule.engages(1.0, true, 5.0, true));

        double speed = 40.0;
        int ticks = 0;
        // Decays 40 m/s one 0.05 s step at a time until released. Both the count (23 steps) and a
        // final speed of exactly 0.0 are asserted.
        while (!ArrestingRule.released(speed)) {
            speed = ArrestingRule.arrestedSpeed(speed, 0.05);
            ticks++;
        }
        assertEquals(0.0, speed);
        assertEquals(23, ticks);
    }
}
