package com.drarivel.v1.common.item;

/**
 * The jetpack's motion, isolated so it can be tested. Each tick the velocity is scaled by drag,
 * pushed by the wished direction, and clamped to a maximum speed.
 */
public final class ZeroGMotion {
    /** Per-tick velocity retention. */
    public static final double DRAG = 0.995;
    /** Velocity added per tick by a full-length wish. */
    public static final double THRUST = 0.06;
    /** Blocks per tick. */
    public static final double MAX_SPEED = 1.6;

    private ZeroGMotion() {}

    /** The next tick's velocity. */
    public record Velocity(double x, double y, double z) {
        public double speed() { return Math.sqrt(x * x + y * y + z * z); }
    }

    /**
     * One physics tick.
     *
     * @param vx,vy,vz  the current velocity
     * @param wishX,wishY,wishZ  the desired direction; capped to unit length and scaled by THRUST
     */
    public static Velocity step(double vx, double vy, double vz, double wishX, double wishY, double wishZ) {
        double wish = Math.sqrt(wishX * wishX + wishY * wishY + wishZ * wishZ);
        // Only wishes longer than unit length are scaled down; a shorter wish gives proportionally
        // less thrust.
        if (wish > 1.0) {
            wishX /= wish;
            wishY /= wish;
            wishZ /= wish;
        }
        // Drag comes before thrust, so at rest a full wish adds exactly THRUST.
        double nx = vx * DRAG + wishX * THRUST;
        double ny = vy * DRAG + wishY * THRUST;
        double nz = vz * DRAG + wishZ * THRUST;

        double speed = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // The clamp keeps the direction and only trims the magnitude, so a fast jetpack can still
        // turn.
        if (speed > MAX_SPEED) {
            double scale = MAX_SPEED / speed;
            nx *= scale;
            ny *= scale;
            nz *= scale;
        }
        return new Velocity(nx, ny, nz);
    }
}
