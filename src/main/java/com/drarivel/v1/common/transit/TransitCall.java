package com.drarivel.v1.common.transit;

/** One dispatch contract for every landing door. */
public interface TransitCall {

    int landing();

    int landings();

    boolean call(boolean up);

    //The bottom landing always calls up and the top always down; in between, the upper half of the hit calls up.
    static boolean callsUp(final double hitY, final int landing, final int landings) {
        // Landings at or below 1 and at or above landings get a fixed direction whatever hitY is.
        if (landing <= 1) return true;
        if (landing >= landings) return false;
        // hitY is taken as a 0..1 fraction of the hit block; exactly 0.5 calls up.
        return hitY >= 0.5;
    }
}
