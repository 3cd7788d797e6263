package com.drarivel.v1.client.aircraft;

import net.minecraft.world.phys.Vec3;

/** Pin-hole projection of world points onto HUD pixels. */
public final class HudProjection {
    private HudProjection() {}

    /** A screen pixel. */
    public record Point(double x, double y) {}

    /** Points nearer than this along the view axis, or behind it, are not projected. */
    static final double NEAR = 0.05;

    /**
     * Projects {@code point} into the HUD through the camera basis {@code (forward, up,
     * right = forward × up)} under the vertical {@code fovDegrees}; null for a point
     * in front of the near plane or behind the eye.
     */
    public static Point project(
            Vec3 eye,
            Vec3 forward,
            Vec3 up,
            double fovDegrees,
            double guiWidth,
            double guiHeight,
            Vec3 point) {
        // Depth is only a true distance when forward is unit length.
        final var offset = point.subtract(eye);
        final double depth = offset.dot(forward);
        // Also rejects points behind the eye, which would otherwise project mirrored.
        if (depth < NEAR) {
            return null;
        }
        // Right is unit only when forward and up are unit and perpendicular.
        final var right = forward.cross(up);
        final double focal = focalLength(fovDegrees, guiHeight);
        // Screen y grows downward, hence subtracting the up component.
        return new Point(
                guiWidth / 2D + focal * offset.dot(right) / depth,
                guiHeight / 2D - focal * offset.dot(up) / depth);
    }

    /** On-screen radius subtending {@code angle} radians on-axis at this field of view. */
    public static double radiusOfAngle(double angle, double fovDegrees, double guiHeight) {
        return focalLength(fovDegrees, guiHeight) * Math.tan(angle);
    }

    private static double focalLength(double fovDegrees, double guiHeight) {
        // Pixels per unit of tan. Example: fov 90 and height 480 gives 240.
        return guiHeight / 2D / Math.tan(Math.toRadians(fovDegrees) / 2D);
    }
}
