package com.drarivel.v1.common.physics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Inertial description of a body: total mass plus the inertia tensor about its centre of mass, with the inverse tensor
 * precomputed.
 *
 * Composite bodies are assembled with the parallel-axis theorem ({@link Builder}).
 */
public record MassProperties(double mass, Inertia inertia, Inertia inverseInertia) {
    public static MassProperties of(double mass, Inertia inertiaAboutCentreOfMass) {
        if (!(mass > 0.0)) {
            throw new IllegalArgumentException("mass must be positive: " + mass);
        }

        // The inverse is computed once here, because the integrator needs it at every RK4 stage.
        return new MassProperties(mass, inertiaAboutCentreOfMass, inertiaAboutCentreOfMass.inverse());
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Inertia assembly for composite bodies: parts at local offsets, totals and the resulting centre of mass out. */
    public static final class Builder {
        private record Part(double mass, Vec3 position, Inertia own) {}

        private final List<Part> parts = new ArrayList<>();

        public Builder point(double mass, Vec3 position) {
            return part(mass, position, Inertia.ZERO);
        }

        public Builder box(double mass, Vec3 centre, double sizeX, double sizeY, double sizeZ) {
            return part(mass, centre, Inertia.box(mass, sizeX, sizeY, sizeZ));
        }

        /** A part whose inertia about its own centre is known, placed at {@code position} in the assembly frame. */
        public Builder part(double mass, Vec3 position, Inertia ownInertia) {
            if (!(mass > 0.0)) {
                throw new IllegalArgumentException("part mass must be positive: " + mass);
            }

            parts.add(new Part(mass, position, ownInertia));
            return this;
        }

        public Result build() {
            double total = 0.0;
            Vec3 moment = Vec3.ZERO;

            for (Part part : parts) {
                total += part.mass;
                moment = moment.add(part.position.scale(part.mass));
            }

            // Part masses are always positive, so this triggers only when no parts were added.
            if (!(total > 0.0)) {
                throw new IllegalStateException("no parts");
            }

            Vec3 centreOfMass = moment.scale(1.0 / total);
            Inertia tensor = Inertia.ZERO;

            // A second pass is needed because the offsets must be taken from the final centre of
            // mass, which is known only after every part is summed.
            for (Part part : parts) {
                // Parallel axis: the part's own inertia plus a point mass at its offset, so a lone
                // point part contributes nothing about itself.
                tensor = tensor.plus(part.own)
                        .plus(Inertia.pointMass(part.mass, part.position.subtract(centreOfMass)));
            }

            return new Result(of(total, tensor), centreOfMass);
        }
    }

    /** The built properties plus where their centre of mass sits in the assembly frame. */
    public record Result(MassProperties properties, Vec3 centreOfMass) {}
}
