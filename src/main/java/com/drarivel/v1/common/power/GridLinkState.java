package com.drarivel.v1.common.power;

/**
 * How the Ouka grid integration resolved, as reported by {@code OukaGridLink}.
 */
public enum GridLinkState {
    /**
     * No grid integration present; ports then get no grid source.
     */
    ABSENT,
    LINKED,
    MISMATCH
}
