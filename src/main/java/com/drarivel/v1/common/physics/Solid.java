package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A closed solid that a swept segment can be clipped against. */
@FunctionalInterface
public interface Solid {
    /**
     * @param point world contact point on the solid's surface (for a start inside, the nearest surface point)
     * @param normal outward unit normal of the struck surface
     * @param inside the segment started inside the solid
     */
    record Hit(Vec3 point, Vec3 normal, boolean inside) {
    }

    /**
     * First surface contact of the segment {@code from → to}, or — when {@code from} starts inside the solid — an escape
     * contact on the nearest surface. Returns null when the segment misses.
     */
    @Nullable Hit clip(Vec3 from, Vec3 to);

    /** The solid is the side of the plane through {@code point} where {@code (x - point)·normal < 0}. */
    static Solid halfSpace(Vec3 point, Vec3 normal) {
        Vec3 n = normal.normalize();

        return (from, to) -> {
            // A negative depth means the start is inside; projecting it back onto the plane gives
            // the escape point.
            double depth = from.subtract(point).dot(n);

            if (depth < 0.0) {
                return new Hit(from.subtract(n.scale(depth)), n, true);
            }

            double endDepth = to.subtract(point).dot(n);

            // An end lying on the plane counts as a miss, so a segment that only touches it
            // produces no hit.
            if (endDepth >= 0.0) {
                return null;
            }

            // The start and end depths have opposite signs here, so the fraction lies in (0, 1].
            return new Hit(from.add(to.subtract(from).scale(depth / (depth - endDepth))), n, false);
        };
    }

    /** Axis-aligned box solid, clipped with the slab method. */
    static Solid box(AABB box) {
        return (from, to) -> {
            // A start inside the box returns the nearest face without looking at the segment's
            // direction.
            if (box.contains(from)) {
                return nearestFace(box, from);
            }

            double[] f = {from.x, from.y, from.z};
            Vec3 direction = to.subtract(from);
            double[] d = {direction.x, direction.y, direction.z};
            double[] lo = {box.minX, box.minY, box.minZ};
            double[] hi = {box.maxX, box.maxY, box.maxZ};
            double tEnter = Double.NEGATIVE_INFINITY;
            double tExit = Double.POSITIVE_INFINITY;
            int enterAxis = -1;
            double enterSign = 0.0;

            for (int axis = 0; axis < 3; axis++) {
                // A segment parallel to a slab misses unless its start lies between that slab's
                // planes; the tiny threshold avoids dividing by zero.
                if (Math.abs(d[axis]) < 1.0e-12) {
                    if (f[axis] < lo[axis] || f[axis] > hi[axis]) {
                        return null;
                    }

                    continue;
                }

                double t1 = (lo[axis] - f[axis]) / d[axis];
                double t2 = (hi[axis] - f[axis]) / d[axis];
                double near = Math.min(t1, t2);

                if (near > tEnter) {
                    tEnter = near;
                    enterAxis = axis;
                    // The entry normal faces against the motion on the axis that was entered last.
                    enterSign = d[axis] > 0.0 ? -1.0 : 1.0;
                }

                tExit = Math.min(tExit, Math.max(t1, t2));
            }

            // A hit needs the entry to come before the exit and to fall within the segment's
            // parameter range [0, 1].
            if (enterAxis < 0 || tEnter > tExit || tEnter < 0.0 || tEnter > 1.0) {
                return null;
            }

            return new Hit(from.add(direction.scale(tEnter)), axisNormal(enterAxis, enterSign), false);
        };
    }

    static Hit nearestFace(AABB box, Vec3 from) {
        double[] depth = {from.x - box.minX, box.maxX - from.x, from.y - box.minY, box.maxY - from.y,
                from.z - box.minZ, box.maxZ - from.z};
        int face = 0;

        for (int i = 1; i < depth.length; i++) {
            if (depth[i] < depth[face]) {
                face = i;
            }
        }

        // Even face indices are the min faces, with a -axis normal; odd indices are the max faces,
        // with a +axis normal.
        Vec3 normal = axisNormal(face / 2, face % 2 == 0 ? -1.0 : 1.0);
        return new Hit(from.add(normal.scale(Math.max(0.0, depth[face]))), normal, true);
    }

    private static Vec3 axisNormal(int axis, double sign) {
        return new Vec3(axis == 0 ? sign : 0.0, axis == 1 ? sign : 0.0, axis == 2 ? sign : 0.0);
    }
}
