package com.drarivel.v1.common.entity.fauna;

/**
 * Et hopps rekkevidde, simulert tick for tick i stedet for utregnet.
 *
 * <p>Hver tick flyttes posisjonen først, deretter trekkes gravitasjonen fra og draget
 * brukes, både vertikalt og horisontalt.</p>
 */
public final class LeapPhysics {

    public static final double VERTICAL_DRAG = 0.98;

    public static final double HORIZONTAL_DRAG = 0.91;

    /** Øvre grense, så løkka alltid slutter. */
    public static final int MAX_TICKS = 600;

    private LeapPhysics() {}

    /**
     * Hvor langt den lander i horisontal retning, målt fra avsprettspunktet.
     *
     * @param vh   utgangsfart horisontalt, blokker per tick
     * @param vy   utgangsfart opp
     * @param gravity  mobens gravitasjon
     * @param rise hvor høyt over avsprettshøyden den lander
     * @return rekkevidden, eller {@code -1} om den ikke lander innen {@link #MAX_TICKS}
     */
    public static double reach(double vh, double vy, double gravity, double rise) {
        double x = 0.0;
        double y = 0.0;
        for (int t = 0; t < MAX_TICKS; t++) {
            double nx = x + vh;
            double ny = y + vy;
            // Landing counts only on the way down, so a jump that passes rise on the way up is not
            // counted as landed.
            if (vy < 0.0 && y >= rise && ny <= rise) {
                // Linear interpolation within the tick: k is the fraction of this tick's step
                // where y meets rise.
                double k = (y - rise) / (y - ny);
                return x + (nx - x) * k;
            }
            x = nx;
            y = ny;
            // Gravity is subtracted before drag, in the same order as the class comment.
            vy = (vy - gravity) * VERTICAL_DRAG;
            vh *= HORIZONTAL_DRAG;
        }
        return -1.0;
    }
}
