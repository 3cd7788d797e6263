package com.drarivel.v1.common.physics;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The water surface: a linear superposition of deep-water Airy wave trains over a still-water level. Each component's
 * phase is {@code phase + k·(x·cosθ + z·sinθ) − ωt}.
 */
public record SeaState(double stillLevel, List<WaveComponent> components) {
    public SeaState {
        // The list is copied, so later changes by the caller do not alter the sea.
        components = List.copyOf(components);
    }

    public record WaveComponent(double amplitude, double wavelength, double direction, double phase) {
        public WaveComponent {
            if (!(wavelength > 0.0 && amplitude >= 0.0)) {
                throw new IllegalArgumentException(
                        "wavelength must be positive and amplitude non-negative: " + wavelength + ", " + amplitude);
            }
        }

        public double wavenumber() {
            return 2.0 * Math.PI / wavelength;
        }

        /** Deep-water dispersion relation ω = sqrt(g·k). */
        public double angularFrequency() {
            // For example, a 10 m wavelength gives ω ≈ 2.48 rad/s
            // and a phase speed of about 3.95 m/s.
            return Math.sqrt(Atmosphere.G0 * wavenumber());
        }

        public double phaseSpeed() {
            return angularFrequency() / wavenumber();
        }

        double phaseAt(double x, double z, double timeSeconds) {
            return wavenumber() * (x * Math.cos(direction) + z * Math.sin(direction))
                    - angularFrequency() * timeSeconds + phase;
        }
    }

    public static SeaState calm(double stillLevel) {
        return new SeaState(stillLevel, List.of());
    }

    public double surfaceY(double x, double z, double timeSeconds) {
        double eta = 0.0;

        for (WaveComponent component : components) {
            // An empty component list leaves the surface flat at the still level.
            eta += component.amplitude() * Math.cos(component.phaseAt(x, z, timeSeconds));
        }

        return stillLevel + eta;
    }

    /**
     * Airy orbital velocity: each component contributes speed A·ω, decaying as e^(−k·depth) below the still level (no decay
     * above it), horizontal along the wave direction with cos θ and vertical with sin θ.
     */
    public Vec3 waterVelocity(double x, double y, double z, double timeSeconds) {
        double vx = 0.0;
        double vy = 0.0;
        double vz = 0.0;

        for (WaveComponent component : components) {
            double phase = component.phaseAt(x, z, timeSeconds);
            double kappa = component.amplitude() * component.angularFrequency()
                    * Math.exp(-component.wavenumber() * Math.max(0.0, stillLevel - y));
            double horizontal = kappa * Math.cos(phase);

            vx += horizontal * Math.cos(component.direction());
            vz += horizontal * Math.sin(component.direction());
            vy += kappa * Math.sin(phase);
        }

        return new Vec3(vx, vy, vz);
    }
}
