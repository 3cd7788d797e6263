package com.drarivel.v1.common.entity.guard;

/**
 * The offence ledger's pure decisions, kept in plain values.
 */
public final class RetaliationRules {

    /** An offence stays actionable this long (two minutes). */
    public static final long OFFENCE_TICKS = 20L * 60 * 2;

    /** No offence recorded. */
    public static final long NONE = Long.MIN_VALUE;

    /** How far around the bell the village still honours an offence. */
    public static final double VILLAGE_REACH = 48.0;

    /** How far an alerted guard looks for the intruder. */
    public static final double ALERT_REACH = 64.0;

    /**
     * Holds static rules only and is never instantiated.
     */
    private RetaliationRules() {
    }

    /** Creative and spectator players never count as offenders. */
    public static boolean countsAsOffender(boolean creative, boolean spectator) {
        // Only survival and adventure players can become offenders.
        return !creative && !spectator;
    }

    public static long until(long gameTime) {
        // For example, at game time 1000 the offence lasts until tick 3400.
        return gameTime + OFFENCE_TICKS;
    }

    /** Escalating hits refresh the clock instead of piling up stored lists. */
    public static long untilAfter(long existingUntil, long gameTime) {
        // Ignores the old deadline, so a repeat hit resets the window to 2400 ticks from now
        // instead of adding time.
        return until(gameTime);
    }

    public static boolean active(long until, long gameTime) {
        // The deadline tick itself is already inactive, and NONE is never active.
        return until != NONE && gameTime < until;
    }

    /** An offence is a new incident once the previous one has lapsed. */
    public static boolean isNewIncident(long until, long gameTime) {
        return !active(until, gameTime);
    }
}
