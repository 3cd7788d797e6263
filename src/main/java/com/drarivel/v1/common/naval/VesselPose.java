package com.drarivel.v1.common.naval;

import java.util.List;

/**
 * Animated moving parts of a vessel: each tick computes the parts' values from
 * the vessel's replicated state, and rendering blends between the last two
 * ticks.
 */
public final class VesselPose {
    private static final double TURN = Math.PI * 2;
    /**
     * The screw angle is kept within a thousand turns so float precision in the sent values stays
     * usable.
     */
    private static final double SCREW_WRAP = TURN * 1000;

    /** The moving parts, in model order. */
    private final List<VesselVisuals.Part> parts;

    /**
     * The parts' values from the previous tick, the interpolation's start.
     * Parallel to {@link #shown}; empty before the first tick.
     */
    private float[] previous = new float[0];
    /** The current tick's values. */
    private float[] shown = new float[0];

    /** The salvo count the tick last saw, and the ticks since it changed. */
    private int lastSalvo = -1;
    /**
     * MAX_VALUE means no recoil until a salvo is seen; the increment stops there so it cannot
     * overflow.
     */
    private int sinceSalvo = Integer.MAX_VALUE;
    /** The accumulated screw angle, in radians. */
    private double screw;

    public VesselPose(VesselVisuals visuals) {
        this.parts = visuals.parts();
    }

    /** Advances the parts one tick against the vessel's replicated state. */
    public void tick(LargeVesselEntity vessel) {
        int salvos = vessel.salvos();
        // lastSalvo starts at -1, so a negative value marks the first tick.
        if (lastSalvo < 0) {
            lastSalvo = salvos; // first tick: no recoil for salvos already fired
        } else if (salvos != lastSalvo) {
            lastSalvo = salvos;
            sinceSalvo = 0;
        } else if (sinceSalvo < Integer.MAX_VALUE) {
            sinceSalvo++;
        }
        double recoil = recoil(sinceSalvo);

        // At full throttle 1.0 this adds 2.5 × 2π × 0.05 ≈ 0.785 rad per tick, 2.5 turns per
        // second at 20 ticks.
        screw += vessel.shownThrottle() * VesselVisuals.SCREW_TURNS_PER_SECOND * TURN * VesselType.TICK_SECONDS;
        double wrapped = 0;
        if (Math.abs(screw) > SCREW_WRAP) {
            wrapped = Math.copySign(SCREW_WRAP, screw);
            screw -= wrapped;
        }

        int cell = vessel.vlsCellIndex();
        double hatch = vessel.hatch();
        float[] next = new float[parts.size()];
        for (int i = 0; i < next.length; i++) {
            VesselVisuals.Part part = parts.get(i);
            double value = switch (part.drive()) {
                case TURRET_TRAIN -> Math.toRadians(vessel.azimuth(part.index()));
                case TURRET_ELEVATION -> Math.toRadians(vessel.elevation(part.index()));
                case TURRET_RECOIL -> recoil;
                case VLS_HATCH -> hatchValue(cell, hatch, part.index());
                case DOOR -> vessel.doorOpening(part.index());
                case SCREW -> screw;
                // The helm command clamped to the type's rudder travel.
                case RUDDER -> vessel.type().clampHelm(vessel.shownHelm());
            };
            next[i] = (float) value;
            // Shift the old screw value by the same wrap so the blend does not
            // spin back through it.
            if (part.drive() == VesselVisuals.Drive.SCREW && wrapped != 0 && i < shown.length) {
                // The previous-tick value is shifted by the same amount so the blend between ticks
                // stays a short step.
                shown[i] -= (float) wrapped;
            }
        }
        // On the first tick or after the part count changes, previous is the new array itself, so
        // nothing blends from stale values.
        previous = shown.length == next.length ? shown : next;
        shown = next;
    }

    /** The hatch opening for the active cell, zero for the others. */
    static double hatchValue(int cell, double hatch, int index) {
        return cell == index ? hatch : 0;
    }

    /**
     * The recoil stroke: full on the tick a salvo fires, then easing home
     * quadratically over 24 ticks.
     */
    static double recoil(int ticksSinceSalvo) {
        if (ticksSinceSalvo >= VesselVisuals.RECOIL_RETURN_TICKS) {
            return 0;
        }
        // For example 12 ticks after a salvo: s = 0.5, stroke 0.25.
        double s = ticksSinceSalvo / (double) VesselVisuals.RECOIL_RETURN_TICKS;
        return (1 - s) * (1 - s);
    }

    /**
     * The values linearly interpolated between the last two ticks, in a new
     * array.
     */
    public float[] values(float partialTick) {
        float k = Math.clamp(partialTick, 0, 1);
        float[] out = new float[shown.length];
        for (int i = 0; i < out.length; i++) {
            // Parts without a previous value hold their current one instead of blending from zero.
            float from = i < previous.length ? previous[i] : shown[i];
            out[i] = from + (shown[i] - from) * k;
        }
        return out;
    }
}
