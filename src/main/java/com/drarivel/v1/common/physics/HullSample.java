package com.drarivel.v1.common.physics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * One point of the hull's discretized shape.
 *
 * <p>The hull is a set of these, not a mesh. {@link Buoyancy} gives each one an
 * upward force, so where a sample sits relative to the centre of mass is what
 * makes a wave pitch and roll the craft.
 *
 * <ul>
 *   <li>{@code volume} is the volume it displaces when fully under the
 *       surface, in m^3.</li>
 *   <li>{@code height} is its extent along Y. The fraction of it the surface has
 *       passed gives how much of {@code volume} actually applies.</li>
 *   <li>{@code dragAreas} are the drag areas across the body's x, y and z axes,
 *       in m^2, applied in the body's own frame.</li>
 * </ul>
 */
public record HullSample(Vec3 position, double volume, double height, Vec3 dragAreas) {

    public HullSample {
        // Written negated so NaN is rejected too; height divides the submerged fraction in
        // Buoyancy.
        if (!(volume > 0 && height > 0)) {
            throw new IllegalArgumentException("volume and height must be positive: " + volume + ", " + height);
        }
    }

    /**
     * Samples for an axis-aligned box centred at {@code centre}, in the body
     * frame, split into an {@code nx * ny * nz} grid.
     *
     * <p>Fully submerged, the samples' volumes add up to the box volume, so
     * the displacement does not depend on the grid resolution and only the torque
     * does.
     *
     * @param dragCoefficient the drag coefficient applied to the box's faces
     */
    public static List<HullSample> box(Vec3 centre, double sx, double sy, double sz, int nx, int ny, int nz,
            double dragCoefficient) {
        if (nx < 1 || ny < 1 || nz < 1) {
            // Zero cells on an axis would divide by zero in the cell sizes below.
            throw new IllegalArgumentException("at least one cell per axis: " + nx + "×" + ny + "×" + nz);
        }
        double cellX = sx / nx;
        double cellY = sy / ny;
        double cellZ = sz / nz;

        // Each cell's face area is shared among the cells lined up behind it
        // along that axis, so a full line of cells adds up to one face of the box.
        Vec3 drag = new Vec3(
                dragCoefficient * sy * sz / (ny * nz) / nx,
                dragCoefficient * sx * sz / (nx * nz) / ny,
                dragCoefficient * sx * sy / (nx * ny) / nz);

        List<HullSample> out = new ArrayList<>(nx * ny * nz);
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    // Cell centres sit half a cell in from each face, so the grid is symmetric
                    // about the centre.
                    Vec3 pos = centre.add(
                            -sx / 2 + (i + 0.5) * cellX,
                            -sy / 2 + (j + 0.5) * cellY,
                            -sz / 2 + (k + 0.5) * cellZ);
                    // Each sample's height is the cell height, so vertical layers submerge one
                    // after another.
                    out.add(new HullSample(pos, cellX * cellY * cellZ, cellY, drag));
                }
            }
        }
        // Returned immutable so callers cannot change a hull shared by force models.
        return List.copyOf(out);
    }
}
