package com.drarivel.v1.common.airport;

import java.util.function.IntPredicate;

/**
 * Maps a PAPI unit's position in its row, counted from the runway, to the light index used by
 * {@link PapiLights}.
 */
public final class PapiUnit {
    private PapiUnit() {
    }

    /**
     * Counts the consecutive positions {@code 1, 2, ...} towards the runway for which the predicate
     * holds, stopping at the first one that does not; the result is between 0 and
     * {@link PapiLights#LIGHTS}.
     */
    public static int positionFromRunway(IntPredicate runwaySide) {
        int position = 0;
        // The count is capped at LIGHTS, so the predicate is tested for positions 1..4 at most.
        while (position < PapiLights.LIGHTS && runwaySide.test(position + 1)) {
            position++;
        }
        return position;
    }

    /**
     * The {@link PapiLights} light index for a position from the runway: the position nearest the
     * runway gets the highest index. {@code -1} for any position outside
     * {@code 0..PapiLights.LIGHTS - 1}.
     */
    public static int ruleLight(int positionFromRunway) {
        // For example, position 0 maps to light 3, which has the highest transition of 3.50°.
        return positionFromRunway < 0 || positionFromRunway >= PapiLights.LIGHTS
                ? -1
                : PapiLights.LIGHTS - 1 - positionFromRunway;
    }
}
