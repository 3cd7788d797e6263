package com.drarivel.v1.common.airport;

/**
 * Pure rules of the deck's arrestor wires. An aircraft traps when its lowered hook crosses a wire
 * while it is touching the deck; the wire then decelerates it along the landing roll until it is
 * nearly stopped, at which point the hook releases. Everything here is a plain function of
 * deck-frame quantities (metres along the landing roll and heights), so the rules can be
 * exercised without a server.
 */
public final class ArrestingRule {

    /** Hook extension at or above which the hook counts as down. */
    public static final double HOOK_DOWN = 0.99;

    /** Landing-roll speed (m/s) that must be exceeded for the wire to engage. */
    public static final double MIN_ENGAGE_SPEED = 5.0;

    /** Wire deceleration along the landing-roll axis, m/s². */
    public static final double DECELERATION = 35.0;

    /** Below this speed (m/s) the airframe is stopped and the hook releases. */
    public static final double RELEASE_SPEED = 0.5;

    /** How far above the wire top the hook still catches it, in metres. */
    public static final double HOOK_REACH = 0.75;

    /** How far below the wire top the hook still catches it, in metres. */
    public static final double WIRE_BELOW = 0.1;

    private ArrestingRule() {
    }

    /**
     * Does the tailhook trap? Needs the hook down, the aircraft touching the deck, a landing-roll
     * speed above {@link #MIN_ENGAGE_SPEED}, and the hook having crossed a wire.
     */
    public static boolean engages(double hook, boolean touching, double speed, boolean hookCrossedWire) {
        // The speed test is strict, so exactly 5 m/s does not engage.
        return hook >= HOOK_DOWN && touching && speed > MIN_ENGAGE_SPEED && hookCrossedWire;
    }

    /**
     * Did the hook sweep the wire during one step? Linearly interpolates the hook height where the
     * step crosses the wire's along-axis position. {@code before*} and {@code after*} are the
     * landing-roll coordinate and hook height on either side of the step; {@code wireAlong} is the
     * wire's along-axis position and {@code wireTopY} the height of its top.
     */
    public static boolean crosses(
            double alongBefore, double yBefore, double alongAfter, double yAfter,
            double wireAlong, double wireTopY) {
        double dBefore = alongBefore - wireAlong;
        double dAfter = alongAfter - wireAlong;
        // Also rejects a step that starts and ends on the same side, and a zero-length step, which
        // would divide by zero below. A step that starts or ends exactly on the wire counts as
        // crossing.
        if (dBefore == dAfter || (dBefore > 0 && dAfter > 0) || (dBefore < 0 && dAfter < 0)) return false;
        // Fraction of the step at which the wire is reached, 0..1. For example, along 2 before and
        // -1 after gives t = 2 / 3.
        double t = dBefore / (dBefore - dAfter);
        double hookAtWire = yBefore + (yAfter - yBefore) * t;
        // The catch window is asymmetric: from 0.1 m below the wire top to 0.75 m above it.
        return hookAtWire >= wireTopY - WIRE_BELOW && hookAtWire <= wireTopY + HOOK_REACH;
    }

    /** The hook height: the hook tip, but never below the deck. */
    public static double hookHeight(double tipY, double deckY) {
        return Math.max(tipY, deckY);
    }

    /** The landing-roll speed after {@code dt} seconds of wire deceleration, clamped at zero. */
    public static double arrestedSpeed(double speed, double dt) {
        // Clamped so a long step cannot reverse the aircraft. For example, 10 m/s over 0.5 s would
        // give -7.5, which becomes 0.
        return Math.max(0, speed - DECELERATION * dt);
    }

    /** True once the airframe is slow enough for the hook to release. */
    public static boolean released(double speed) {
        return speed < RELEASE_SPEED;
    }
}
