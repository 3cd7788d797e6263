package com.drarivel.v1.common.naval;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The planted course: an ordered list of waypoints the hull steers along.
 *
 * <p>A waypoint is only accepted if the leg to it has enough water for the
 * hull's draft along its whole length.</p>
 */
public final class VesselTrack {
    /** How finely a leg is sampled for depth, in blocks. */
    public static final double SAMPLE_SPACING = 1.0;
    /** How close the hull must come to mark a waypoint reached, in hull lengths. */
    public static final double ARRIVAL_FRACTION = 0.5;

    /** Water depth at a horizontal position. */
    @FunctionalInterface
    public interface Sounding {
        double depthAt(double x, double z);
    }

    private final List<Vec3> points = new ArrayList<>();
    /** Index of the next waypoint, or {@code points.size()} when none remain. */
    private int next;

    public List<Vec3> points() {
        // A copy, so callers cannot change the track or shift the index.
        return List.copyOf(points);
    }

    public int next() {
        return next;
    }

    /** True when no waypoints remain. */
    public boolean finished() {
        return next >= points.size();
    }

    public void clear() {
        // Resetting next keeps the invariant next <= points.size().
        points.clear();
        next = 0;
    }

    /**
     * Appends {@code point} if the leg to it is clear for {@code draft}. The
     * leg starts at the last waypoint, or at {@code from} when the track is
     * empty. {@code false} means it was refused.
     */
    public boolean add(Vec3 from, Vec3 point, double draft, Sounding sounding) {
        // Legs chain from the last waypoint, so every accepted point is reachable from the one
        // before it.
        Vec3 start = points.isEmpty() ? from : points.getLast();
        if (!legIsClear(start, point, draft, sounding)) {
            return false;
        }
        points.add(point);
        return true;
    }

    /**
     * Walks from {@code from} to {@code to} every {@link #SAMPLE_SPACING},
     * ends included, and checks that the water is at least {@code draft} deep
     * at each sample.
     */
    public static boolean legIsClear(Vec3 from, Vec3 to, double draft, Sounding sounding) {
        double dx = to.x() - from.x();
        double dz = to.z() - from.z();
        // At least one step, so a zero-length leg still samples both ends; for example a 3.4-block
        // leg takes 4 steps, 5 samples.
        int samples = Math.max(1, (int) Math.ceil(Math.hypot(dx, dz) / SAMPLE_SPACING));
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            // Any one shallow sample refuses the whole leg.
            if (sounding.depthAt(from.x() + dx * t, from.z() + dz * t) < draft) {
                return false;
            }
        }
        return true;
    }

    /**
     * The bearing from {@code position} to the next waypoint, or NaN when the
     * track is done.
     */
    public double headingTo(Vec3 position) {
        if (finished()) {
            return Double.NaN;
        }
        Vec3 target = points.get(next);
        return headingBetween(position, target);
    }

    /** The compass bearing between two points, in degrees within (-180, 180]. */
    public static double headingBetween(Vec3 from, Vec3 to) {
        // Java's % keeps the sign, so the result is folded into (-180, 180]; 0 points along +z and
        // positive bearings turn toward -x.
        double degrees = Math.toDegrees(Math.atan2(-(to.x() - from.x()), to.z() - from.z())) % 360;
        if (degrees <= -180) {
            degrees += 360;
        } else if (degrees > 180) {
            degrees -= 360;
        }
        return degrees;
    }

    /**
     * Marks the next waypoint reached if the hull is within the radius of it.
     * Horizontal distance only.
     */
    public boolean advanceIfArrived(Vec3 position, double arrivalRadius) {
        if (finished()) {
            return false;
        }
        Vec3 target = points.get(next);
        // Height is ignored, so a waypoint planted at another Y still counts as reached.
        if (Math.hypot(target.x() - position.x(), target.z() - position.z())
                > arrivalRadius) {
            return false;
        }
        // Only one waypoint advances per call, even if several lie within the radius.
        next++;
        return true;
    }

    /** The arrival radius for a hull type, scaled to its length. */
    public static double arrivalRadius(VesselType type) {
        // For example a 40-block hull arrives within 20 blocks.
        return type.length() * ARRIVAL_FRACTION;
    }
}
