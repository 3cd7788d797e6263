package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * A unit quaternion: the rotation from body axes to world axes.
 *
 * <p>Body frame: +Z is the nose, +Y is up and +X is the left wing. Rotations are right-handed.
 */
public record Quat(double w, double x, double y, double z) {
    public static final Quat IDENTITY = new Quat(1.0, 0.0, 0.0, 0.0);

    /** A rotation of {@code angleRad} about {@code axis}. */
    public static Quat fromAxisAngle(Vec3 axis, double angleRad) {
        Vec3 n = axis.normalize();
        double half = angleRad * 0.5;
        double s = Math.sin(half);
        return new Quat(Math.cos(half), n.x * s, n.y * s, n.z * s);
    }

    /**
     * Minecraft's yaw, pitch (positive nose down) and roll (positive left wing up), in degrees. The
     * forward axis comes out as Minecraft's look vector.
     */
    public static Quat fromMinecraftAngles(double yawDeg, double pitchDeg, double rollDeg) {
        // Yaw is negated because a right-handed turn about +Y carries +Z toward +X, while
        // Minecraft yaw 90 faces -X. So -90° takes +Z to (-1, 0, 0).
        Quat yaw = fromAxisAngle(new Vec3(0.0, 1.0, 0.0), -Math.toRadians(yawDeg));
        // A right-handed turn about +X carries +Z toward -Y, which is why positive pitch puts the
        // nose down.
        Quat pitch = fromAxisAngle(new Vec3(1.0, 0.0, 0.0), Math.toRadians(pitchDeg));
        Quat roll = fromAxisAngle(new Vec3(0.0, 0.0, 1.0), Math.toRadians(rollDeg));
        // Since o acts first, roll is applied first, then pitch, then yaw.
        return yaw.mul(pitch).mul(roll);
    }

    /** {yaw, pitch, roll} in degrees, the inverse of {@link #fromMinecraftAngles}. */
    public double[] toMinecraftAngles() {
        Vec3 f = forward();
        Vec3 up = up();
        // With the nose vertical the heading is read off the up vector, which then lies flat.
        Vec3 heading = f.x * f.x + f.z * f.z > 1.0e-12 ? f : up.scale(-Math.signum(f.y));
        double yaw = Math.toDegrees(Math.atan2(-heading.x, heading.z));
        // Rounding can push -f.y a hair past ±1, and asin would then return NaN.
        double pitch = Math.toDegrees(Math.asin(Math.clamp(-f.y, -1.0, 1.0)));
        double roll = Math.toDegrees(Math.atan2(left().y, up.y));
        return new double[] {yaw, pitch, roll};
    }

    /** The Hamilton product this ⊗ o: {@code o} acts first. */
    public Quat mul(Quat o) {
        return new Quat(
                w * o.w - x * o.x - y * o.y - z * o.z,
                w * o.x + x * o.w + y * o.z - z * o.y,
                w * o.y - x * o.z + y * o.w + z * o.x,
                w * o.z + x * o.y - y * o.x + z * o.w);
    }

    /** Body to world. */
    public Vec3 rotate(Vec3 v) {
        return turn(v, x, y, z);
    }

    /** World to body. */
    public Vec3 inverseRotate(Vec3 v) {
        // Negating the vector part gives the conjugate. It undoes rotate only for a unit
        // quaternion.
        return turn(v, -x, -y, -z);
    }

    // v + 2w(u × v) + 2u × (u × v), with u the vector part.
    private Vec3 turn(Vec3 v, double ux, double uy, double uz) {
        // t = 2(u × v); the return adds w·t and u × t to v.
        double tx = 2.0 * (uy * v.z - uz * v.y);
        double ty = 2.0 * (uz * v.x - ux * v.z);
        double tz = 2.0 * (ux * v.y - uy * v.x);
        return new Vec3(
                v.x + w * tx + uy * tz - uz * ty,
                v.y + w * ty + uz * tx - ux * tz,
                v.z + w * tz + ux * ty - uy * tx);
    }

    public double norm() {
        return Math.sqrt(w * w + x * x + y * y + z * z);
    }

    public Quat normalized() {
        double n = norm();
        // A zero quaternion gives NaN components.
        return new Quat(w / n, x / n, y / n, z / n);
    }

    /** Along the shortest arc from {@code a} (t = 0) to {@code b} (t = 1). */
    public static Quat slerp(Quat a, Quat b, double t) {
        double dot = a.w * b.w + a.x * b.x + a.y * b.y + a.z * b.z;
        // Flipping a rather than b keeps t = 1 exactly on b.
        double sign = dot < 0.0 ? -1.0 : 1.0;
        dot = Math.abs(dot);
        double sa;
        double sb;

        // Near 0.9995 the angle between the quaternions is about 0.03 rad. sin(theta) is then near
        // zero, so a plain lerp is used instead of dividing by it.
        if (dot > 0.9995) {
            sa = 1.0 - t;
            sb = t;
        } else {
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            sa = Math.sin((1.0 - t) * theta) / sin;
            sb = Math.sin(t * theta) / sin;
        }

        Quat q = new Quat(
                sign * sa * a.w + sb * b.w,
                sign * sa * a.x + sb * b.x,
                sign * sa * a.y + sb * b.y,
                sign * sa * a.z + sb * b.z);
        // Only the lerp branch leaves the unit sphere and needs renormalising.
        return dot > 0.9995 ? q.normalized() : q;
    }

    /** Advances the attitude by a body-frame angular velocity over {@code dt} seconds. */
    public Quat integrate(Vec3 omegaBody, double dt) {
        double rate = omegaBody.length();
        // A zero rate would hand fromAxisAngle a zero axis to normalise, so the attitude is
        // returned unchanged.
        if (rate == 0.0) {
            return this;
        }
        // Multiplying on the right applies the step in body axes, before the current attitude.
        return mul(fromAxisAngle(omegaBody, rate * dt));
    }

    public Vec3 forward() {
        return rotate(new Vec3(0.0, 0.0, 1.0));
    }

    public Vec3 up() {
        return rotate(new Vec3(0.0, 1.0, 0.0));
    }

    public Vec3 left() {
        return rotate(new Vec3(1.0, 0.0, 0.0));
    }
}
