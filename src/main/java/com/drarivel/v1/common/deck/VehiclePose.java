package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.physics.Quat;

import net.minecraft.world.phys.Vec3;

/**
 * A deck's placement in the world: an origin and an attitude.
 */
public record VehiclePose(Vec3 origin, Quat attitude) {
    public static final VehiclePose IDENTITY = new VehiclePose(Vec3.ZERO, Quat.IDENTITY);

    /** A pose from an origin and Minecraft-style yaw, pitch and roll in degrees. */
    public static VehiclePose of(Vec3 origin, double yawDegrees, double pitchDegrees, double rollDegrees) {
        return new VehiclePose(origin, Quat.fromMinecraftAngles(yawDegrees, pitchDegrees, rollDegrees));
    }

    /** World point -> deck-local: translate by the origin, then inverse rotate. */
    public Vec3 toLocal(Vec3 world) {
        return attitude.inverseRotate(world.subtract(origin));
    }

    public Vec3 toWorld(Vec3 local) {
        return origin.add(attitude.rotate(local));
    }

    /** Rotation only (no translation), for directions and motions. */
    public Vec3 directionToLocal(Vec3 world) {
        return attitude.inverseRotate(world);
    }

    public Vec3 directionToWorld(Vec3 local) {
        return attitude.rotate(local);
    }

    /** The yaw component of {@link #attitude}, in degrees. */
    public double headingDegrees() {
        return attitude.toMinecraftAngles()[0];
    }

    /** This pose's heading frame: the yaw component, roll and pitch discarded. */
    public Quat headingOnly() {
        return Quat.fromMinecraftAngles(headingDegrees(), 0, 0);
    }

    /** A world vector with its Y dropped, rotated into this pose's heading frame. */
    public Vec3 horizontalToLocal(Vec3 world) {
        return headingOnly().inverseRotate(new Vec3(world.x, 0, world.z));
    }

    /** Move a world point along with a deck going from {@code before} to {@code after}, keeping its local coordinates. */
    public static Vec3 carry(Vec3 world, VehiclePose before, VehiclePose after) {
        return after.toWorld(before.toLocal(world));
    }

    /** How many degrees {@code after}'s heading runs ahead of {@code before}'s, normalized to [-180, 180). */
    public static double headingChange(VehiclePose before, VehiclePose after) {
        return wrapDegrees(after.headingDegrees() - before.headingDegrees());
    }

    static double wrapDegrees(double degrees) {
        // Java's % keeps the sign of the dividend, so -190 gives -190 and is then raised to 170;
        // 180 becomes -180.
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }
}
