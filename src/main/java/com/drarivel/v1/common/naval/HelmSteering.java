package com.drarivel.v1.common.naval;

/**
 * The helm and its throttle, walked once per tick from the held keys.
 *
 * <p>The helm moves a step per tick towards the held key and returns to amidships when neither or
 * both are held. The throttle moves a step per tick from a held key and stays where it is when
 * neither is held; passing through zero stops it there until the keys are released.
 */
public final class HelmSteering {
    /** How far the rudder is turned per tick of holding a key. */
    public static final double STEP = 0.08;

    /** How far the helm runs back towards amidships per tick when no single key calls for it. */
    public static final double RETURN = 0.2;

    /** How far the throttle is walked per tick of holding a key: 50 ticks from stop to full. */
    public static final double ENGINE_STEP = 0.02;

    /**
     * The throttle setting, and whether it has been stopped at zero and is waiting for the keys to be
     * released.
     */
    public record Engine(double throttle, boolean heldAtStop) {
        /** A throttle at rest, with nothing holding it. */
        public static final Engine STOP = new Engine(0.0, false);
    }

    private HelmSteering() {}

    /**
     * The deflection to record: the helm walked a step towards where its keys pull it, or walked back
     * to amidships when neither or both are down.
     */
    public static double steer(double helm, boolean toPort, boolean toStarboard) {
        if (toPort == toStarboard) {
            // The tolerance catches a helm left at ±0.2 by rounding, letting it snap to zero
            // instead of overshooting: a helm of 0.5 goes 0.3, then 0.1, then 0.0.
            return Math.abs(helm) <= 0.200000001 ? 0.0 : helm - Math.signum(helm) * RETURN;
        }
        // The rudder is held within -1 to 1, port positive.
        return toPort ? Math.min(1.0, helm + STEP) : Math.max(-1.0, helm - STEP);
    }

    /**
     * The throttle to record: walked one step towards where the held key pulls it, or left where it is
     * when neither or both are down.
     */
    public static Engine engine(Engine now, boolean ahead, boolean astern) {
        if (!ahead && !astern) {
            // No key held: release the stop.
            return now.heldAtStop() ? new Engine(now.throttle(), false) : now;
        }
        // Both keys together leave the throttle alone, just as a stop does while it is held.
        if (now.heldAtStop() || ahead == astern) return now;
        double before = now.throttle();
        double next = Math.clamp(before + (ahead ? ENGINE_STEP : -ENGINE_STEP), -1.0, 1.0);
        // Reaching or crossing zero stops the engine there and holds it until the keys are released.
        if (before != 0.0 && (next == 0.0 || Math.signum(next) != Math.signum(before))) {
            return new Engine(0.0, true);
        }
        return new Engine(next, false);
    }

    /** Whether the helm is amidships with no single turning key held. */
    public static boolean holdWanted(double helm, boolean toPort, boolean toStarboard) {
        // Exact zero is reliable because steer only ever returns a literal 0.0 when it reaches
        // amidships.
        return toPort == toStarboard && helm == 0.0;
    }
}
