package com.drarivel.v1.common.naval;

import net.minecraft.world.phys.Vec3;

/**
 * The heading a vessel is launched on, taken from the placer's yaw in Minecraft's convention: yaw 0
 * faces +Z and yaw 90 faces -X. The hull's bow is its body +Z, so a vessel placed with
 * {@link #placementYaw} points its bow along {@link #bowDirection}.
 */
public final class VesselHeading {
    /**
     * Only static helpers; never instantiated.
     */
    private VesselHeading() {}

    /** The horizontal unit vector the bow points along: the placer's look, levelled. */
    public static Vec3 bowDirection(float yaw) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0), the +Z and -X headings in the class
        // comment.
        double rad = Math.toRadians(yaw);
        // Y is always 0, so pitch never tilts the bow.
        return new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
    }

    /** The axis the keel is laid along, stern to bow, when checking the hull has water under it. */
    public static Vec3 footprintDirection(float yaw) {
        // The keel runs along the bow, so the footprint and the spawned hull cover the same water.
        return bowDirection(yaw);
    }

    /** The yaw of the hull's attitude, with level pitch and roll. */
    public static double placementYaw(float yaw) {
        // Quat.fromMinecraftAngles already follows the look convention, so the yaw passes unchanged.
        return yaw;
    }
}
