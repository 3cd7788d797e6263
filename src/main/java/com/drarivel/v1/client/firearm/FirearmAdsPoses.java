package com.drarivel.v1.client.firearm;

import java.util.Map;

/**
 * The first-person aim corrections: one {@link Pose} per firearm type id.
 */
public final class FirearmAdsPoses {
    /**
     * One firearm sight pose: the rotation as a quaternion {@code (qx, qy, qz, qw)}, the
     * translation {@code (tx, ty, tz)}, {@code ticks} the transition length and {@code fov} the
     * field-of-view factor.
     */
    public record Pose(float qx, float qy, float qz, float qw,
                       float tx, float ty, float tz, int ticks, float fov) {
    }

    /** The poses, keyed by firearm type id. */
    public static final Map<String, Pose> BY_TYPE = Map.ofEntries(
            Map.entry("cr14", new Pose(0.0F, -0.043619F, 0.0F, 0.999048F,
                    -0.709353F, 0.267125F, 0.257524F, 4, 0.80F)),
            Map.entry("cp9", new Pose(0.0F, -0.043619F, 0.0F, 0.999048F,
                    -0.709671F, 0.251025F, 0.444213F, 4, 0.85F)),
            Map.entry("cs50", new Pose(0.0F, -0.043619F, 0.0F, 0.999048F,
                    -0.709568F, 0.293150F, 0.292279F, 6, 1.00F)),
            Map.entry("cx12", new Pose(0.026972F, -0.043603F, -0.001178F, 0.998684F,
                    -0.709458F, 0.262284F, 0.532811F, 5, 0.85F)),
            Map.entry("c_pistol", new Pose(0.002523F, -0.043619F, -0.000110F, 0.999045F,
                    -0.709950F, 0.337644F, 0.300036F, 3, 0.90F))
    );

    /**
     * Holds only constants, so it is never instantiated.
     */
    private FirearmAdsPoses() {
    }
}
