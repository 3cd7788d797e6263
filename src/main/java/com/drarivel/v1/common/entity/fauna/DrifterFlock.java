package com.drarivel.v1.common.entity.fauna;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class DrifterFlock {

    /** Hvor langt unna andre drivere regnes med i flokken. */
    public static final double RADIUS = 16.0;

    /** Grunnfarten, i blokker per tick. */
    public static final double CRUISE = 0.05;

    /** Under dette vil de bort fra hverandre. */
    public static final double SEPARATION = 3.0;

    /** Hvor mange tick en hel omdreining av den foretrukne retningen tar. */
    public static final int HEADING_PERIOD = 2400;

    /** Vekter for samhold, felles retning og avstand. */
    static final double COHESION = 0.8;
    static final double ALIGNMENT = 0.5;
    static final double AVOIDANCE = 1.5;

    private DrifterFlock() {}

    // ---- retningen ---------------------------------------------------------------------

    /**
     * Foretrukket retning i radianer for 64×64-regionen rundt (x, z); den roterer en hel
     * runde hver {@link #HEADING_PERIOD}. tick.
     */
    public static double heading(long gameTime, int x, int z) {
        int rx = Math.floorDiv(x, 64);
        int rz = Math.floorDiv(z, 64);
        // Region coordinates are hashed to 16 bits, giving each 64×64 region a fixed offset of
        // seed/65536 turns, so neighbouring regions head in different directions.
        double seed = ((rx * 73856093L) ^ (rz * 19349663L)) & 0xFFFF;
        // floorMod keeps the fraction in [0, 1) even for negative time.
        double turn = Math.floorMod(gameTime, (long) HEADING_PERIOD) / (double) HEADING_PERIOD;
        return 2.0 * Math.PI * (turn + seed / 65536.0);
    }

    // ---- flokkregelen ------------------------------------------------------------------

    /**
     * Den ene fartsavgjørelsen, kun i horisontalplanet.
     *
     * @param self    egen posisjon
     * @param others  de andres posisjoner
     * @param velocities           deres hastigheter, samme indeks
     * @param heading  foretrukket retning
     * @return egen nye hastighetsvektor, horisontal og {@link #CRUISE} lang, eller null-vektoren
     *         om ønsket retning opphever seg
     */
    public static Vec3 steer(Vec3 self, List<Vec3> others, List<Vec3> velocities, double heading) {
        // Angle 0 points toward +z, and increasing angle turns toward -x.
        Vec3 want = new Vec3(-Math.sin(heading), 0.0, Math.cos(heading));
        Vec3 centre = Vec3.ZERO;
        Vec3 mean = Vec3.ZERO;
        Vec3 away = Vec3.ZERO;
        int n = 0;
        for (int i = 0; i < others.size(); i++) {
            Vec3 offset = new Vec3(others.get(i).x - self.x, 0.0, others.get(i).z - self.z);
            double d = offset.length();
            // Neighbours at the same point (including self) or beyond RADIUS are ignored.
            if (d < 1.0E-6 || d > RADIUS) continue;
            n++;
            centre = centre.add(offset);
            mean = mean.add(velocities.get(i).x, 0.0, velocities.get(i).z);
            if (d < SEPARATION) {
                // Repulsion falls linearly from 1/d-scaled at contact to zero at SEPARATION; at
                // d=1.5 the push is 0.5 along the unit direction.
                away = away.subtract(offset.scale((SEPARATION - d) / SEPARATION / d));
            }
        }
        if (n > 0) {
            // Cohesion is divided by RADIUS and alignment by CRUISE, so both are roughly
            // unit-sized next to the unit heading.
            want = want
                    .add(centre.scale(COHESION / n / RADIUS))
                    .add(mean.scale(ALIGNMENT / n / CRUISE))
                    .add(away.scale(AVOIDANCE));
        }
        double length = want.length();
        // Opposing terms that cancel give the zero vector instead of a division by zero.
        if (length < 1.0E-9) return Vec3.ZERO;
        return want.scale(CRUISE / length);
    }
}
