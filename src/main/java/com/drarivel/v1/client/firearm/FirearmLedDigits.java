package com.drarivel.v1.client.firearm;

/** Seven-segment logic for the round readout. */
public final class FirearmLedDigits {
    /** Which of {@code a b c d e f g} are lit for each decimal digit. */
    public static final String[] SEGMENTS = {
            "abcdef",  // 0
            "bc",      // 1
            "abdeg",   // 2
            "abcdg",   // 3
            "bcfg",    // 4
            "acdfg",   // 5
            "acdefg",  // 6
            "abc",     // 7
            "abcdefg", // 8
            "abcdfg",  // 9
    };

    /** Lights only the middle bar, marking a jam. */
    public static final int JAMMED = -2;

    private FirearmLedDigits() {
    }

    /**
     * Whether {@code segment} is lit on the given digit.
     *
     * @param rounds the count to show; {@link #JAMMED} lights the dash, anything else is clamped to 0..99
     * @param digit  0 for the tens, 1 for the units
     */
    public static boolean lit(int rounds, int digit, char segment) {
        // The jam dash lights g on both digits.
        if (rounds == JAMMED) {
            return segment == 'g';
        }
        // Clamped so any count maps to a valid SEGMENTS index; 150 shows 99, other negatives 00.
        int shown = Math.max(0, Math.min(99, rounds));
        int d = digit == 0 ? shown / 10 : shown % 10;
        return SEGMENTS[d].indexOf(segment) >= 0;
    }
}
