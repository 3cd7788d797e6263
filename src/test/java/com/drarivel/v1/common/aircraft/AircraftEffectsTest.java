/*
 * Feeds a Mach sequence through AircraftEffects.boom, passing each returned Boom into the next
 * call, and records the steps at which it fired.
 */
package com.drarivel.v1.common.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AircraftEffectsTest {
    @Test
    void boomFiresOncePerCrossingOfMachOne() {
        double[] machs = {0.5, 0.99, 1.01, 1.2, 0.98, 1.02, 0.9, 1.05, 1.1};
        var boom = AircraftEffects.Boom.START;
        List<Integer> fired = new ArrayList<>();
        for (int i = 0; i < machs.length; i++) {
            boom = AircraftEffects.boom(boom, machs[i]);
            if (boom.fired()) {
                fired.add(i);
            }
        }
        // The dip to 0.98 is flicker about Mach 1; the one to 0.9 is a new crossing.
        assertEquals(List.of(2, 7), fired);
    }
}
