/*
 * Maps a distance s along the belt to a local point, flat along +Z between 0 and exitLength and
 * dropping straight down in Y before the start and past the end. Tread boxes and the exposed
 * footprint are built from those points. The constructor rejects bad length and pitch values.
 */
package com.drarivel.v1.common.deck;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A straight belt: flat along +Z from 0 to {@code exitLength}, dropping in Y past either end.
 */
public record StraightBeltPath(double exitLength, double pitch) implements BeltPath {
	public static final double HALF_WIDTH = 0.5;
    public static final double TREAD_THICKNESS = 1.0 / 16.0;

    /** How far the exposed footprint reaches below and above the belt. */
    static final double FOOTPRINT_BELOW = 1.0;
    static final double FOOTPRINT_ABOVE = 2.0;

    public StraightBeltPath(double exitLength, double pitch) {
        // The negated comparisons also reject NaN, since every comparison with NaN is false.
        if (!(exitLength > 0.0)
        || !(pitch > 0.0)
        || !Double.isFinite(exitLength)
        || !Double.isFinite(pitch)) {
            throw new IllegalArgumentException(
            "a straight belt needs a finite positive length and pitch: " + exitLength + ", " + pitch);
        }
        this.exitLength = exitLength;
        this.pitch = pitch;
	}

    @Override
    public Vec3 point(double s) {
        if (s > exitLength) {
            // The distance past the end becomes depth: with exitLength 4, s = 6 gives (0, -2, 4).
            return new Vec3(0, -(s - exitLength), exitLength);
        }
        if (s < 0) {
            // Before the start, the negative s itself is the depth: s = -1 gives (0, -1, 0).
            return new Vec3(0, s, 0);
        }
        return new Vec3(0, 0, s);
    }

    @Override
    public AABB treadBox(double s) {
        Vec3 nosing = point(s);
        // The top face sits at the nosing point and runs pitch back in Z: with s = 3 and pitch
        // 0.5, z spans 2.5 to 3.
        return new AABB(-HALF_WIDTH, nosing.y - TREAD_THICKNESS, nosing.z - pitch,
                HALF_WIDTH, nosing.y, nosing.z);
    }

    @Override
    public AABB exposedFootprint() {
        return new AABB(-HALF_WIDTH, -FOOTPRINT_BELOW, 0.0, HALF_WIDTH, FOOTPRINT_ABOVE, exitLength);
    }
}
