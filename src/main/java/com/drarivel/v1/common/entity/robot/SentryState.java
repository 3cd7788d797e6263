package com.drarivel.v1.common.entity.robot;

/**
 * The sentry's state, synced to clients and used to pick poses and bone visibility.
 *
 * <ul>
 * <li>{@link #SCAN} — at rest and watching.</li>
 * <li>{@link #SALUTE} — saluting.</li>
 * <li>{@link #WARN} — warning a target; alarmed.</li>
 * <li>{@link #ENGAGE} — engaging a target; alarmed.</li>
 * </ul>
 */
public enum SentryState {
    /**
     * The ordinal is the synced value, so this order must stay the same on server and client.
     */
    SCAN,
    SALUTE,
    WARN,
    ENGAGE;

    /** Bones whose visibility depends on the state. */
    public static final String BONE_VISOR = "visor";
    public static final String BONE_VISOR_ALARM = "visor_alarm";
    public static final String BONE_BEACON = "beacon";

    /** WARN and ENGAGE are alarmed. */
    public boolean alarmed() { return this == WARN || this == ENGAGE; }

    /** Whether {@code bone} shows in this state: the visor only when not alarmed, the alarm visor and beacon
     *  only when alarmed, every other bone always. */
    public boolean shows(final String bone) {
        // A null bone name is treated like any unnamed bone and shows.
        if (bone == null) {
            return true;
        }
        return switch (bone) {
            case BONE_VISOR -> !alarmed();
            case BONE_VISOR_ALARM, BONE_BEACON -> alarmed();
            default -> true;
        };
    }

    /** The state for an ordinal, clamped to the valid range. */
    public static SentryState byId(final int id) {
        final SentryState[] all = values();
        // Out-of-range ids clamp rather than throw: -1 gives SCAN and 9 gives ENGAGE.
        return all[Math.clamp(id, 0, all.length - 1)];
    }
}
