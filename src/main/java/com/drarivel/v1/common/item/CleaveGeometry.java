package com.drarivel.v1.common.item;

/**
 * The Dimensional Cleave beam's hit volume, as pure math.
 *
 * <p>A beam runs {@link #RANGE} blocks along the aim ray. Its cross-section
 * is a "+" of two thin blades at right angles to the ray, whose arms widen
 * with distance from {@link #ARM_NEAR} to {@link #ARM_FAR}.
 */
public final class CleaveGeometry {

    /** How far the beam reaches, in blocks. */
    public static final double RANGE = 25.0;
    /** Thickness of each blade, in blocks. */
    public static final double THICKNESS = 1.2;
    /** Cross-slash half-span at near range (next to the blade). */
    public static final double ARM_NEAR = 2.0;
    /** Cross-slash half-span at full range — a broad slash at the impact. */
    public static final double ARM_FAR = 6.5;

    /**
     * Stateless math holder; never instantiated.
     */
    private CleaveGeometry() {
    }

    /** The cross-slash half-span at {@code along} blocks down the beam,
     * growing with distance so longer range is a longer blade. */
    public static double armLength(double along) {
        // The span grows linearly and is clamped at both ends. At along 12.5 it is 2.0 + 4.5 * 0.5
        // = 4.25. Negative distances give 2.0, and anything past 25 gives 6.5.
        return ARM_NEAR + (ARM_FAR - ARM_NEAR) * Math.clamp(along / RANGE, 0.0, 1.0);
    }

    /**
     * Whether a point (a hitbox centre) lies within the beam: no further
     * along the ray than {@link #RANGE} and no further behind the eye-plane
     * than the forgiveness, and inside either arm of the cross, both widened
     * by the forgiveness.
     *
     * @param lx look ray (unit), {@code ux,uy,uz} an orthonormal up basis.
     */
    public static boolean hits(double lx, double ly, double lz,
                               double ux, double uy, double uz,
                               double px, double py, double pz, double forgiveness) {
        // Projection onto the unit look ray gives the distance down the beam. A point behind the
        // eye is still accepted up to the forgiveness.
        double along = px * lx + py * ly + pz * lz;
        if (along < -forgiveness || along > RANGE + forgiveness) {
            return false;
        }
        // right = look x up: the axis the horizontal blade spans.
        double rightX = ly * uz - lz * uy;
        // The cross product of two orthonormal vectors is also unit length, so side is a true
        // distance in blocks.
        double rightY = lz * ux - lx * uz;
        double rightZ = lx * uy - ly * ux;
        double side = px * rightX + py * rightY + pz * rightZ;
        double lift = px * ux + py * uy + pz * uz;

        // Forgiveness is the target's half-size, so a hitbox that only touches the blade still
        // counts. A 0.6 forgiveness gives a blade half-thickness of 0.6 + 0.6 = 1.2.
        double arm = armLength(along) + forgiveness;
        double thick = THICKNESS / 2 + forgiveness;
        // One blade is thin in lift and long in side; the other swaps the two. Together they form
        // the "+".
        boolean blade = Math.abs(lift) <= thick && Math.abs(side) <= arm;
        boolean crossSlash = Math.abs(side) <= thick && Math.abs(lift) <= arm;
        return blade || crossSlash;
    }
}
