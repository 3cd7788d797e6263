package com.drarivel.v1.common.transit;

import com.drarivel.v1.common.deck.VehiclePose;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Deck-frame helpers shared by transit vehicles.
 */
public final class TransitFrames {

    private TransitFrames() { }

    /** The pose at {@code origin}, turned to {@code facing}, with no pitch or roll. */
    public static VehiclePose frame(final Vec3 origin, final Direction facing) {
        // Only the yaw from facing is used; pitch and roll are always 0.
        return VehiclePose.of(origin, facing.toYRot(), 0, 0);
    }

    //Carries a local box into the world through its two corners.
    public static AABB worldBox(final VehiclePose pose, final AABB local) {
        // Two corners give a box only while the pose has no pitch or roll, as from frame; the
        // constructor reorders min and max.
        var a = pose.toWorld(new Vec3(local.minX, local.minY, local.minZ));
        var b = pose.toWorld(new Vec3(local.maxX, local.maxY, local.maxZ));
        return new AABB(a, b);
    }
}
