package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A ray query against the terrain.
 */
@FunctionalInterface
public interface Ground {

    /**
     * Where {@code direction} (unit length) from {@code from} first meets a surface
     * within {@code maxDistance}, or {@code null} if nothing is there.
     */
    @Nullable Hit cast(Vec3 from, Vec3 direction, double maxDistance);

    /**
     * The surface the query should be seen as at the given time. By default the
     * ground does not change.
     */
    default Ground at(double time) {
        // Time-varying ground overrides this to return a snapshot; callers should query through
        // it.
        return this;
    }

    /**
     * One contact.
     *
     * @param distance  how far along {@code direction} the surface is
     * @param normal    unit vector out of the surface
     * @param surfaceVelocity velocity of the point struck, for moving ground
     */
    record Hit(double distance, Vec3 normal, Vec3 surfaceVelocity) {
    }

    /** The level {@code y = height}, hit only by rays pointing down. */
    static Ground plane(double height) {
        Vec3 up = new Vec3(0, 1, 0);
        return (from, direction, maxDistance) -> {
            // Also rejects NaN and horizontal or upward rays, which never reach the plane from any
            // side.
            if (!(direction.y < -1.0e-9)) {
                return null;
            }
            // direction.y is negative, so distance is positive only when from.y is above the
            // plane.
            double distance = (height - from.y) / direction.y;
            return distance >= 0.0
                    && distance <= maxDistance
                            ? new Hit(distance, up, Vec3.ZERO) : null;
        };
    }
}
