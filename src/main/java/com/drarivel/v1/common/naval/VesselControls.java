package com.drarivel.v1.common.naval;

/**
 * The player's helm for one tick, as a command. {@code helm} is the rudder deflection and
 * {@code throttle} the engine power, clamped to run from full astern ({@code -1}) to full ahead
 * ({@code 1}) through zero.
 */
public record VesselControls(double helm, double throttle) {
    public static final VesselControls NEUTRAL = new VesselControls(0.0, 0.0);

    public VesselControls {
        // Only the throttle is clamped; the helm is stored as given.
        throttle = Math.max(-1.0, Math.min(1.0, throttle));
    }
}
