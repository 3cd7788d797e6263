package com.drarivel.v1.common.defense;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * The auto turret's aiming mathematics as pure functions: mount frames, pivot and muzzle
 * positions, bearing solutions and the servo step toward them.
 */
public final class AutoTurretAim {
    /** Pivot distance from the block centre along the facing axis. */
    public static final double PIVOT = 5.0 / 16.0;

    /** Muzzle reach from the pivot in blocks. */
    public static final double MUZZLE_REACH = 1.15;

    /** Elevation envelope in degrees. */
    public static final double MIN_ELEVATION = -10.0;
    public static final double MAX_ELEVATION = 90.0;

    /** Servo rates in degrees per step. */
    public static final double YAW_RATE = 12.0;
    public static final double ELEVATION_RATE = 8.0;

    /** Within this many degrees of the solution counts as on target. */
    public static final double ON_TARGET = 2.0;

    /** Servo threshold in degrees. */
    public static final double SERVO_THRESHOLD = 0.5;

    /** Mount frame for a facing: up, forward (barrel side at zero elevation), and side. */
    public record MountFrame(Vec3 up, Vec3 forward, Vec3 side) {}

    /** The mount's carried angles: yaw from forward toward side, elevation above the horizontal. */
    public record Pose(double yaw, double elevation) {}

    /** A bearing solution; {@code reachable} is false for targets below the elevation envelope. */
    public record Solution(double yaw, double elevation, boolean reachable) {}

    private AutoTurretAim() {}

    /** The mount frame for a facing. */
    public static MountFrame frame(Direction facing) {
        // Each frame is right-handed in the sense side = forward × up, so a positive yaw turns the
        // barrel from forward toward side on every facing.
        return switch (facing) {
            case UP -> new MountFrame(new Vec3(0, 1, 0), new Vec3(0, 0, -1), new Vec3(1, 0, 0));
            case DOWN -> new MountFrame(new Vec3(0, -1, 0), new Vec3(0, 0, 1), new Vec3(1, 0, 0));
            case NORTH -> new MountFrame(new Vec3(0, 0, -1), new Vec3(0, 1, 0), new Vec3(-1, 0, 0));
            case SOUTH -> new MountFrame(new Vec3(0, 0, 1), new Vec3(0, 1, 0), new Vec3(1, 0, 0));
            case WEST -> new MountFrame(new Vec3(-1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1));
            case EAST -> new MountFrame(new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, -1));
        };
    }

    /** The world-space pivot about which the mount rotates. */
    public static Vec3 pivot(BlockPos pos, Direction facing) {
        // The pivot sits 5/16 of a block out from the centre toward the facing, e.g. a block at
        // the origin facing UP pivots at (0.5, 0.8125, 0.5).
        return Vec3.atCenterOf(pos).add(facing.getUnitVec3().scale(PIVOT));
    }

    /** The unit aim direction for a pose in the given frame. */
    public static Vec3 direction(MountFrame frame, double yawDegrees, double elevationDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        double elevation = Math.toRadians(elevationDegrees);
        // Forward and side are unit vectors at right angles, so this horizontal part stays unit
        // length for any yaw.
        Vec3 horizontal = frame.forward().scale(Math.cos(yaw)).add(frame.side().scale(Math.sin(yaw)));
        // With up at right angles to the horizontal part, cos²+sin² keeps the result a unit
        // vector.
        return horizontal.scale(Math.cos(elevation)).add(frame.up().scale(Math.sin(elevation)));
    }

    /** The muzzle position for a pose. */
    public static Vec3 muzzle(BlockPos pos, Direction facing, Pose pose) {
        return pivot(pos, facing).add(direction(frame(facing), pose.yaw(), pose.elevation()).scale(MUZZLE_REACH));
    }

    /**
     * The mount pose that aims along {@code toTarget}, a vector from the gun to the thing to hit.
     * A vertical bearing, where yaw is undefined, keeps the current yaw.
     */
    public static Solution solve(MountFrame frame, Vec3 toTarget, double currentYaw) {
        // The negated test also catches a NaN length, which falls back to the current yaw at zero
        // elevation instead of normalising a zero or NaN vector.
        if (!(toTarget.lengthSqr() > 1.0e-18)) {
            return new Solution(currentYaw, 0.0, true);
        }

        Vec3 unit = toTarget.normalize();
        // Rounding can leave the dot product just outside [-1, 1], where asin would return NaN.
        double upLength = Math.max(-1.0, Math.min(1.0, unit.dot(frame.up())));
        double elevation = Math.toDegrees(Math.asin(upLength));
        // The small tolerance keeps a target exactly on the lower envelope edge reachable despite
        // rounding; nothing above MAX_ELEVATION is refused, since asin never exceeds 90.
        boolean reachable = elevation >= MIN_ELEVATION - 1.0e-9;

        double yaw;
        // Yaw is undefined on a vertical bearing, so the current yaw is kept there.
        if (Math.abs(Math.cos(Math.toRadians(elevation))) < 1.0e-6) {
            yaw = currentYaw;
        } else {
            // atan2 gives yaw measured from forward toward side, so a target straight along side
            // solves to 90.
            yaw = wrap(Math.toDegrees(Math.atan2(unit.dot(frame.side()), unit.dot(frame.forward()))));
        }
        return new Solution(yaw, elevation, reachable);
    }

    /** Moves a pose toward a solution by at most the servo rates, elevation clamped to the envelope. */
    public static Pose step(Pose current, Solution solution) {
        // Taking the difference through wrap makes the mount turn the short way, e.g. from 170 to
        // -170 is +20, not -340.
        double deltaYaw = wrap(solution.yaw() - current.yaw());
        deltaYaw = Math.max(-YAW_RATE, Math.min(YAW_RATE, deltaYaw));
        double yaw = wrap(current.yaw() + deltaYaw);

        // The wanted elevation is clamped first, so an unreachable solution still drives the mount
        // to the nearest envelope edge.
        double wanted = Math.max(MIN_ELEVATION, Math.min(MAX_ELEVATION, solution.elevation()));
        double deltaElevation = Math.max(-ELEVATION_RATE, Math.min(ELEVATION_RATE, wanted - current.elevation()));
        // Clamping the result again keeps a pose that started outside the envelope inside it after
        // one step.
        double elevation = Math.max(MIN_ELEVATION, Math.min(MAX_ELEVATION, current.elevation() + deltaElevation));
        return new Pose(yaw, elevation);
    }

    /** Degrees between a pose's bore and a wanted direction. */
    public static double offTarget(MountFrame frame, Pose pose, Vec3 wanted) {
        // A zero or NaN wanted vector counts as on target rather than producing NaN from
        // normalize.
        if (!(wanted.lengthSqr() > 1.0e-18)) {
            return 0.0;
        }
        double cos = direction(frame, pose.yaw(), pose.elevation()).dot(wanted.normalize());
        // The cosine is clamped because rounding can push it past ±1, where acos returns NaN.
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
    }

    /** Wraps an angle into (-180, 180]. */
    public static double wrap(double degrees) {
        // Java's % keeps the dividend's sign, so -540 gives -180, which the second branch lifts to
        // 180.
        double value = degrees % 360.0;
        if (value > 180.0) {
            value -= 360.0;
        } else if (value <= -180.0) {
            value += 360.0;
        }
        return value;
    }
}
