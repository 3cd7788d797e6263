/*
 * Lays out an elevator's floor-button panel in local coordinates as a thin slab at X, spanning Y0
 * to Y1 and Z0 to Z1. A display strip sits along the top, and buttons fill two columns within the
 * lowest BUTTON_SPAN, filled row by row upward from floor 1. hit ray-tests every button and
 * returns the nearest floor. distanceTo ray-tests the whole panel.
 */
package com.drarivel.v1.common.transit.elevator;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record ElevatorPanel(int floors) {

    public static final double X = -1.42;
    public static final double THICKNESS = 0.02;

    public static final double Y0 = 0.9, Y1 = 1.9;

    public static final double Z0 = 0.3, Z1 = 1.3;

    public static final double DISPLAY = 0.18;

    public static final double BUTTON_SPAN = 0.8;
    public static final double MAX_BUTTON = 0.10;

    public static final int COLUMNS = 2;
    public static final double COLUMN_WIDTH = 0.5;

    public static final double BUTTON_WIDTH = 0.4;

    public ElevatorPanel {
        // Clamping to at least 1 keeps rows() above zero, so pitch() never divides by zero.
        floors = Math.clamp(floors, 1, ElevatorShaft.MAX_LANDINGS);
    }

    public int rows() {
        // Ceiling division, so for example 5 floors give 3 rows.
        return (floors + COLUMNS - 1) / COLUMNS;
    }

    public double pitch() {
        return BUTTON_SPAN / rows();
    }

    public double buttonHeight() {
        return Math.min(MAX_BUTTON, pitch());
    }

    /**
     * Out-of-range floors clamp to the nearest button. Example with 5 floors and floor 3: index 2
     * gives row 1 and column 0. Pitch is 0.8/3 ≈ 0.267 and height is capped at 0.10, so the margin
     * is ≈ 0.083. That gives Y from 1.25 to 1.35, and Z from slot 0.8–1.3 narrowed by 0.05 per
     * side to 0.85–1.25. Column 0 lies at the high-Z end.
     */
    public AABB button(int floor) {
        int index = Math.clamp(floor, 1, floors) - 1;
        int row = index / COLUMNS, column = index % COLUMNS;
        double margin = (pitch() - buttonHeight()) / 2.0;
        double top = Y0 + (row + 1) * pitch() - margin;
        double bottom = Y0 + row * pitch() + margin;
        double slotHigh = Z1 - column * COLUMN_WIDTH, slotLow = slotHigh - COLUMN_WIDTH;
        double gap = COLUMN_WIDTH - BUTTON_WIDTH;
        double face = X;
        return new AABB(face - THICKNESS / 2.0, bottom, slotLow + gap / 2.0,
                face + THICKNESS / 2.0, top, slotHigh - gap / 2.0);
    }

    public AABB display() {
        return new AABB(X - THICKNESS / 2.0, Y1 - DISPLAY, Z0, X + THICKNESS / 2.0, Y1, Z1);
    }

    public AABB bounds() {
        return new AABB(X - THICKNESS / 2.0, Y0, Z0, X + THICKNESS / 2.0, Y1, Z1);
    }

    /**
     * Returns 0 when the ray touches no button. Otherwise it returns the floor whose hit point is
     * nearest localFrom, by squared distance. On a tie the lower floor wins, because only a
     * strictly smaller distance replaces it.
     */
    public int hit(Vec3 localFrom, Vec3 localTo) {
        int best = 0;
        double nearest = Double.POSITIVE_INFINITY;
        for (int floor = 1; floor <= floors; floor++) {
            var at = button(floor).clip(localFrom, localTo);
            if (at.isEmpty()) continue;
            double distance = at.get().distanceToSqr(localFrom);
            if (distance < nearest) {
                nearest = distance;
                best = floor;
            }
        }
        return best;
    }

    /**
     * Returns the straight-line distance from localFrom to where the ray enters the panel bounds,
     * or positive infinity on a miss.
     */
    public double distanceTo(Vec3 localFrom, Vec3 localTo) {
        var at = bounds().clip(localFrom, localTo);
        return at.map(hit -> hit.distanceTo(localFrom)).orElse(Double.POSITIVE_INFINITY);
    }
}
