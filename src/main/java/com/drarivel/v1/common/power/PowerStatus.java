package com.drarivel.v1.common.power;

/** What powers the device. Derived, never saved. */
public enum PowerStatus {
    /**
     * The port never returns this status; PowerFormat renders it as an empty line.
     */
    FREE,

    /** A live redstone signal. */
    WIRED,

    /** Inside Ouka's grid. */
    GRID,

    /** Not fed but holding enough stored energy for the work. */
    STORED,

    /** Fed, but the buffer is still filling toward the cost. */
    WAITING,

    /** Not fed and not holding enough stored energy. */
    NO_POWER
}
