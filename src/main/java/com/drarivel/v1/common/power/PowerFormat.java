package com.drarivel.v1.common.power;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The one SI rendering of Cherry's energy, shared by every screen. Joules are the stored quantity
 * and watts ({@link #watts} of a joule-per-tick {@code long}) the rate, with three significant
 * figures and {@code k/M/G/T/P/E} prefixes.
 */
public final class PowerFormat {
    /** SI prefixes, one per factor of a thousand. */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T", "P", "E"};

    private PowerFormat() {}

    /** Stored energy in joules. */
    public static String joules(long joules) {
        return si(joules, "J");
    }

    /** A rate: the per-tick {@code long}, shown as watts. */
    public static String watts(long joulesPerTick) {
        // Converted to double before multiplying, so large per-tick values do not overflow a long.
        return si(joulesPerTick * (double) PowerRatings.TICKS_PER_SECOND, "W");
    }

    static String si(double value, String unit) {
        String sign = value < 0 ? "-" : "";
        double magnitude = Math.abs(value);
        // Below 999.5 the value rounds to at most 999 with no prefix, e.g. 999.4 J reads "999 J".
        if (magnitude < 999.5) {
            return sign + Math.round(magnitude) + " " + unit;
        }
        int prefix = 0;
        // Stops at the last prefix, so beyond it the figure simply grows past three digits.
        while (magnitude >= 1000 && prefix < PREFIXES.length - 1) {
            magnitude /= 1000;
            prefix++;
        }
        // Rounding can step into the next decade (999.6 W rounds to 1000); carry the figure and the
        // prefix together so the display never reads a four-digit number with its old prefix.
        String text = threeFigures(magnitude);
        if (text.equals("1000") && prefix < PREFIXES.length - 1) {
            magnitude /= 1000;
            prefix++;
            text = threeFigures(magnitude);
        }
        return sign + text + " " + PREFIXES[prefix] + unit;
    }

    private static String threeFigures(double magnitude) {
        // The cut-offs match the rounding: 99.96 prints "100" rather than "100.0", and 9.996
        // prints "10.0".
        if (magnitude >= 99.95) {
            return String.format(Locale.ROOT, "%.0f", magnitude);
        }
        if (magnitude >= 9.995) {
            return String.format(Locale.ROOT, "%.1f", magnitude);
        }
        return String.format(Locale.ROOT, "%.2f", magnitude);
    }

    /**
     * The status line for a device: the stored energy and, while waiting, the energy needed; without
     * power, the grid reach when the grid is linked.
     */
    public static Component status(
            PowerStatus status, long stored, long needed, GridLinkState link, int reach) {
        return switch (status) {
            // FREE shows an empty line.
            case FREE -> Component.empty();
            case WIRED -> Component.translatable("cherry.power.status.wired");
            case GRID -> Component.translatable("cherry.power.status.grid");
            case STORED -> Component.translatable("cherry.power.status.stored", joules(stored));
            case WAITING -> Component.translatable(
                    "cherry.power.status.waiting", joules(stored), joules(needed));
            // The reach is only mentioned when a grid is linked; otherwise a separate message says
            // the grid is absent.
            case NO_POWER -> link == GridLinkState.LINKED
                    ? Component.translatable("cherry.power.status.no_power", Integer.toString(reach))
                    : Component.translatable("cherry.power.status.no_power_no_ouka");
        };
    }
}
