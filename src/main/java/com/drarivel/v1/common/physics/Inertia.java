package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * A 3x3 inertia tensor about an arbitrary reference point.
 *
 * <p>The tensor is symmetric and stored as its six distinct entries: the three
 * moments {@code xx, yy, zz} and the off-diagonal entries {@code xy, xz, yz},
 * which are the negated products of inertia. The off-diagonal terms are nonzero
 * for any mass that is not aligned with the reference axes.
 */
public record Inertia(
        double xx, double yy, double zz,
        double xy, double xz, double yz) {

    public static final Inertia ZERO = new Inertia(0, 0, 0, 0, 0, 0);

    /** A tensor that only has diagonal terms. Valid in a principal frame. */
    public static Inertia diagonal(double xx, double yy, double zz) {
        return new Inertia(xx, yy, zz, 0, 0, 0);
    }

    /**
     * Inertia of a point mass {@code m} at offset {@code r} from the reference
     * point: {@code m (|r|^2 I - r r^T)}.
     */
    public static Inertia pointMass(double mass, Vec3 r) {
        // Off-diagonals are stored negated, matching times(), which adds them directly.
        return new Inertia(
                mass * (r.y * r.y + r.z * r.z),
                mass * (r.x * r.x + r.z * r.z),
                mass * (r.x * r.x + r.y * r.y),
                -mass * r.x * r.y,
                -mass * r.x * r.z,
                -mass * r.y * r.z);
    }

    /** Solid box about its own center. */
    public static Inertia box(double mass, double x, double y, double z) {
        double k = mass / 12.0;
        // Each moment uses the two side lengths across its axis; a 1 kg unit cube gives 1/6 on
        // every axis.
        return diagonal(k * (y * y + z * z), k * (x * x + z * z), k * (x * x + y * y));
    }

    public Inertia plus(Inertia o) {
        // Valid only when both tensors are about the same reference point.
        return new Inertia(xx + o.xx, yy + o.yy, zz + o.zz, xy + o.xy, xz + o.xz, yz + o.yz);
    }

    /** {@code I . v} */
    public Vec3 times(Vec3 v) {
        return new Vec3(
                xx * v.x + xy * v.y + xz * v.z,
                xy * v.x + yy * v.y + yz * v.z,
                xz * v.x + yz * v.y + zz * v.z);
    }

    /** The determinant of the tensor. */
    public double determinant() {
        // Cofactor expansion along the first row of the symmetric matrix.
        return xx * (yy * zz - yz * yz) - xy * (xy * zz - yz * xz) + xz * (xy * yz - yy * xz);
    }

    /**
     * {@code I^-1}
     *
     * @throws IllegalArgumentException if the tensor is singular relative to the
     *         size of its diagonal
     */
    public Inertia inverse() {
        double det = determinant();
        // The threshold scales with the cube of the largest moment so the check does not depend on
        // the units of mass or length.
        double scale = Math.max(Math.abs(xx), Math.max(Math.abs(yy), Math.abs(zz)));
        if (!(Math.abs(det) > 1.0e-12 * scale * scale * scale)) {
            throw new IllegalArgumentException("inertia tensor is singular: " + this);
        }
        // Cofactors over the determinant; the result stays symmetric, so the same six entries
        // describe it.
        return new Inertia(
                (yy * zz - yz * yz) / det,
                (xx * zz - xz * xz) / det,
                (xx * yy - xy * xy) / det,
                (xz * yz - xy * zz) / det,
                (xy * yz - yy * xz) / det,
                (xy * xz - xx * yz) / det);
    }
}
