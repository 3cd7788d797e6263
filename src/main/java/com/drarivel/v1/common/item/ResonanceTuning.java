package com.drarivel.v1.common.item;

import net.minecraft.core.BlockPos;

/**
 * The math of resonance tuning. The needle swings as a sine between 20 and 28 kHz,
 * one full swing every {@link #PERIOD_TICKS} ticks. Every block position has a hidden
 * ore frequency in 20.8–27.2 kHz. A release locks when the needle is within
 * {@link #TOLERANCE_KHZ} of the ore's frequency at the release tick or at any of the
 * {@link #GRACE_TICKS} ticks before it.
 *
 * <p>Phase is a pure function of the world clock, so every player sees the same needle.
 */
public final class ResonanceTuning {
    /** Band centre (24.0 kHz). */
    public static final double CENTER_KHZ = 24.0;

    /** Excursion either side of the centre (± 4 kHz). */
    public static final double SPAN_KHZ = 4.0;

    /** Period of the needle's sine, in ticks. */
    public static final int PERIOD_TICKS = 60;

    /** Bottom of the ore frequency range (20.8 kHz). */
    public static final double ORE_MIN_KHZ = 20.8;

    /** Width of the ore frequency range (20.8–27.2). */
    public static final double ORE_RANGE_KHZ = 6.4;

    /** How close the needle must sit to the ore's frequency. */
    public static final double TOLERANCE_KHZ = 0.4;

    /** How many ticks before the release are also accepted as in tune. */
    public static final int GRACE_TICKS = 2;

    private ResonanceTuning() {}

    /** The ore's hidden frequency (kHz) for a block position — stable forever. */
    public static double oreKhz(BlockPos pos) {
        // An avalanching mix keeps nearby positions from sharing a hidden frequency.
        long h = pos.asLong() * 0x9E37_79B9_7F4A_7C15L;
        h ^= h >>> 31;
        h *= 0xBF58_476D_1CE4_E5B5L;
        h ^= h >>> 29;
        // The top 53 bits become a double in [0, 1), so the result spans 20.8 up to but not
        // including 27.2 kHz.
        double unit = (h >>> 11 & ((1L << 53) - 1)) / (double) (1L << 53);
        return ORE_MIN_KHZ + unit * ORE_RANGE_KHZ;
    }

    /** The needle (kHz) at world-clock {@code gameTime}. */
    public static double needleKhz(double gameTime) {
        // Example: gameTime 75 gives phase 15/60 = 0.25, a needle at 24 + 4 × sin(π/2) = 28 kHz.
        double phase = (gameTime % PERIOD_TICKS) / PERIOD_TICKS;
        return CENTER_KHZ + SPAN_KHZ * Math.sin(phase * 2.0 * Math.PI);
    }

    /**
     * Whether a release at {@code releaseTick} locks onto the ore — the needle in tune
     * at that tick or within {@link #GRACE_TICKS} ticks before it.
     */
    public static boolean isLocked(BlockPos pos, long releaseTick) {
        double ore = oreKhz(pos);
        // Checks the release tick and the two before it, so a release up to 2 ticks late still
        // locks.
        for (int back = 0; back <= GRACE_TICKS; back++) {
            // With a 0.4 tolerance the window is 0.8 kHz wide, centred on the ore frequency.
            if (Math.abs(needleKhz(releaseTick - back) - ore) <= TOLERANCE_KHZ) {
                return true;
            }
        }
        return false;
    }

    /** Signed distance (kHz) from the ore at {@code gameTime} — negative when the needle is below it. */
    public static double errorKhz(BlockPos pos, double gameTime) {
        // Positive when the needle is above the ore frequency.
        return needleKhz(gameTime) - oreKhz(pos);
    }
}
