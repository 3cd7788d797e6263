package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.common.transit.TransitDispatch;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The platform's call panel: one button per landing, laid out in rows and columns on the
 * pedestal's front face, with a readout above them.
 */
public record CargoPanel(

    int landings,

    /** The tower's side, which sets the pedestal the panel sits on. */
    int size

) {

    /** The fewest columns of buttons a panel has. */
    public static final int MIN_COLUMNS = 2;

    public static final double THICKNESS = 0.025;

    /** The bottom of the panel. */
    public static final double Y0 = 0.65;

    /** The top of the panel. */
    public static final double Y1 = 1.15;

    /** The margin keeps the panes off the pedestal's edges. */
    public static final double SIDE_MARGIN = 0.0625;

    /** The readout's height above the buttons (see {@link #display()}). */
    public static final double DISPLAY = 0.1;

    /** The gap between the buttons and the readout. */
    public static final double GAP = 1.0 / 50.0;

    /** The height left for buttons below the readout and its gap. */
    public static final double BUTTON_SPAN = 0.3799999999999998;

    /** The tallest a button gets. */
    public static final double MAX_BUTTON = 1.0 / 10.0;

    /** How thin buttons may get; sets how many rows fit (see {@link #columns()}). */
    public static final double MIN_BUTTON = 1.0 / 20.0;

    /** The share of a column's width that its button takes. */
    public static final double BUTTON_FRACTION = 0.8;

    /** The most landings a panel will show. */
    public static final int MAX_LANDINGS = 25;

    /** Clamps rather than throws, so any tower yields a panel. */
    public CargoPanel {
        // Clamped to 1..25, so the fewest landings still lays out one button.
        landings = Math.clamp(landings, 1, Math.min(MAX_LANDINGS, TransitDispatch.MAX_FLOORS));
        // Sizes outside 3..7 are clamped into the pedestal range.
        size = Math.clamp(size, CargoPlatformGeometry.MIN_SIZE, CargoPlatformGeometry.MAX_SIZE);
    }

    /** The panel's left edge. */
    public double x0() {
        return CargoPlatformGeometry.pedestal(size).minX + SIDE_MARGIN;
    }

    public double x1() {
        return CargoPlatformGeometry.pedestal(size).maxX - SIDE_MARGIN;
    }

    public double z() {
        return CargoPlatformGeometry.pedestal(size).maxZ;
    }

    /** Fewest columns whose buttons stay at least {@link #MIN_BUTTON} tall. */
    public int columns() {
        // A hair of slack so rounding does not cost a row.
        int maxRows = Math.max(1, (int) Math.floor(BUTTON_SPAN / MIN_BUTTON + 1.0e-9));
        // Ceiling division: 25 landings over 7 rows need 4 columns, and never fewer than 2.
        return Math.max(MIN_COLUMNS, (landings + maxRows - 1) / maxRows);
    }

    public int rows() {
        return (landings + columns() - 1) / columns();
    }

    public double pitch() {
        return BUTTON_SPAN / rows();
    }

    /** A button's height, capped at {@link #MAX_BUTTON}. */
    public double buttonHeight() {
        // With few rows the pitch outgrows MAX_BUTTON, and the spare space is split above and
        // below each button.
        return Math.min(MAX_BUTTON, pitch());
    }

    /** The width of one column. */
    public double columnWidth() {
        return (x1() - x0()) / columns();
    }

    /**
     * One button's own local box, on the front face. {@code landing} counts from the bottom;
     * landings fill each row left to right from the bottom row up, so only the top row runs short.
     */
    public AABB button(int landing) {
        // A landing outside the range is clamped to the nearest button, not rejected.
        int index = Math.clamp(landing, 1, landings) - 1;
        int row = index / columns();
        int column = index % columns();
        double spare = (pitch() - buttonHeight()) / 2.0;
        double y0 = Y0 + row * pitch() + spare;
        double y1 = Y0 + (row + 1) * pitch() - spare;
        double width = columnWidth() * BUTTON_FRACTION;
        double x = x0() + column * columnWidth() + (columnWidth() - width) / 2.0;
        return new AABB(x, y0, z(), x + width, y1, z() + THICKNESS);
    }

    /** The readout's pane, along the top of the panel. */
    public AABB display() {
        return new AABB(x0(), Y1 - DISPLAY, z(), x1(), Y1, z() + THICKNESS);
    }

    /** The whole panel. */
    public AABB bounds() {
        return new AABB(x0(), Y0, z(), x1(), Y1, z() + THICKNESS);
    }

    /**
     * Which button the local ray lands on: 1-based, 0 for a miss. When the ray crosses several,
     * the nearest to {@code localFrom} wins.
     */
    public int hit(Vec3 localFrom, Vec3 localTo) {
        int best = 0;
        double nearest = Double.POSITIVE_INFINITY;
        for (int landing = 1; landing <= landings; landing++) {
            Optional<Vec3> at = button(landing).clip(localFrom, localTo);
            if (at.isPresent()) {
                double distance = at.get().distanceToSqr(localFrom);
                // Strictly nearer only, so on a tie the lower landing wins.
                if (distance < nearest) {
                    nearest = distance;
                    best = landing;
                }
            }
        }
        return best;
    }

    /** How far along the ray the panel ({@link #bounds()}) is, or infinity for a miss. */
    public double distanceTo(Vec3 localFrom, Vec3 localTo) {
        return bounds().clip(localFrom, localTo).map((at) -> at.distanceTo(localFrom)).orElse(Double.POSITIVE_INFINITY);
    }

}
