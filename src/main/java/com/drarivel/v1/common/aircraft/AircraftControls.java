package com.drarivel.v1.common.aircraft;

/**
 * The pilot's controls for one tick: stick {@code pitch}, {@code roll} and rudder {@code yaw}
 * from -1 to 1, {@code throttle} and wheel {@code brake} from 0 to 1, the flap detent, and the
 * thrust reverser and afterburner switches.
 */
public record AircraftControls(double pitch, double roll, double yaw, double throttle, int flapStep,
                               double brake, boolean reverse, boolean afterburner) {
    /**
     * Centred stick, zero throttle, flaps at detent 0, brake released, reverser and afterburner
     * off.
     */
    public static final AircraftControls NEUTRAL = new AircraftControls(0.0, 0.0, 0.0, 0.0, 0, 0.0, false, false);

    /**
     * Clamps the analog axes into range; flapStep is kept as given and clamped only where
     * AircraftType.flapAngle reads it.
     */
    public AircraftControls {
        pitch = Math.max(-1.0, Math.min(1.0, pitch));
        roll = Math.max(-1.0, Math.min(1.0, roll));
        yaw = Math.max(-1.0, Math.min(1.0, yaw));
        throttle = Math.max(0.0, Math.min(1.0, throttle));
        brake = Math.max(0.0, Math.min(1.0, brake));
    }

    /** These controls with the flaps at {@code step}. */
    public AircraftControls withFlapStep(int step) {
        return new AircraftControls(pitch, roll, yaw, throttle, step, brake, reverse, afterburner);
    }
}
