package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.weapon.AircraftWeapons;

/**
 * The aircraft's visible state: the door fractions, the packing of the input, doors and
 * suspension into synced ints, and the values {@link AircraftVisuals} parts and legs are posed by.
 */
public final class AircraftPose {
    /** Stick steps: pitch, roll and yaw travel in steps of 1/63, 7 bits each. */
    private static final int STICK_STEPS = 63;
    /**
     * Seven signed bits hold -64 to 63, and a stick of -1 to 1 packs as -63 to 63.
     */
    private static final int STICK_BITS = 7;
    /** Throttle in whole percent, 7 bits. */
    private static final int THROTTLE_SHIFT = 3 * STICK_BITS;
    /**
     * Throttle uses bits 21 to 27 (100 fits in 7 bits); these flags take bits 28 to 30, leaving
     * bit 31 clear.
     */
    private static final int BRAKE_BIT = 1 << 28;
    private static final int REVERSE_BIT = 1 << 29;
    private static final int AFTERBURNER_BIT = 1 << 30;
    /** Compression in steps of 1/512 m, 10 bits per leg, so up to 2 m on three legs. */
    private static final double COMPRESSION_STEPS = 512.0;
    private static final int COMPRESSION_BITS = 10;
    /**
     * 1023 steps, about 1.998 m; three legs take 30 bits.
     */
    private static final int COMPRESSION_MAX = (1 << COMPRESSION_BITS) - 1;
    private static final int PACKED_LEGS = 3;
    /** GeckoLib units per metre. */
    private static final double MODEL_UNITS = 16.0;
    /** The canopy, ramp and hook travel in 40 ticks, the bay doors in 8 (AircraftEntity.followLevers). */
    private static final int DOOR_TRAVEL_TICKS = AircraftEntity.DOOR_TRAVEL_TICKS;
    private static final int BAY_TRAVEL_TICKS = AircraftWeapons.BAY_TRAVEL_TICKS;

    private AircraftPose() {}

    /** How far the canopy, cargo ramp, weapon bay and tail hook are open or down, each 0 to 1. */
    public record Doors(double canopy, double ramp, double bay, double hook) {
        public static final Doors CLOSED = new Doors(0, 0, 0, 0);
    }

    /** The four fractions in a byte each, canopy lowest; 1 packs to 255 and comes back as exactly 1. */
    public static int packDoors(Doors doors) {
        // A hook at 1 sets bit 31 and makes the int negative; unpackDoors shifts with >>> and
        // masks, so that unpacks correctly.
        return toByte(doors.canopy()) | toByte(doors.ramp()) << 8 | toByte(doors.bay()) << 16 | toByte(doors.hook()) << 24;
    }

    public static Doors unpackDoors(int packed) {
        return new Doors(fromByte(packed), fromByte(packed >>> 8), fromByte(packed >>> 16), fromByte(packed >>> 24));
    }

    private static int toByte(double fraction) {
        // Clamped first, so an out-of-range fraction never spills into the next byte; 0.5 packs to
        // 128.
        return (int) Math.round(fraction(fraction) * 255);
    }

    private static double fromByte(int bits) {
        return (bits & 0xFF) / 255.0;
    }

    /**
     * The controls without the flap step: pitch, roll and yaw in 7 signed bits each, throttle in
     * whole percent, then the brake (at 0.5 or more, as the control packet sends it), reverse and
     * afterburner bits. Zero unpacks as neutral.
     */
    public static int packInput(AircraftControls controls) {
        // Throttle packs to the nearest percent, so 0.505 sends 51; the brake turns into one bit.
        return stick(controls.pitch())
                | stick(controls.roll()) << STICK_BITS
                | stick(controls.yaw()) << 2 * STICK_BITS
                | (int) Math.round(controls.throttle() * 100) << THROTTLE_SHIFT
                | (controls.brake() >= 0.5 ? BRAKE_BIT : 0)
                | (controls.reverse() ? REVERSE_BIT : 0)
                | (controls.afterburner() ? AFTERBURNER_BIT : 0);
    }

    /** The controls packed by {@link #packInput}, with the flap step that syncs on its own. */
    public static AircraftControls unpackInput(int packed, int flapStep) {
        // The brake comes back only as 0 or 1, and throttle in steps of 0.01.
        return new AircraftControls(
                unstick(packed),
                unstick(packed >>> STICK_BITS),
                unstick(packed >>> 2 * STICK_BITS),
                (packed >>> THROTTLE_SHIFT & 0x7F) / 100.0,
                flapStep,
                (packed & BRAKE_BIT) != 0 ? 1 : 0,
                (packed & REVERSE_BIT) != 0,
                (packed & AFTERBURNER_BIT) != 0);
    }

    private static int stick(double value) {
        // The mask keeps the two's-complement low bits: -1 becomes -63, stored as 0x41; -0.5
        // rounds to -31.
        return (int) Math.round(value * STICK_STEPS) & 0x7F;
    }

    private static double unstick(int bits) {
        // Shifting the 7 bits to the top and back sign-extends them.
        return ((bits & 0x7F) << 25 >> 25) / (double) STICK_STEPS;
    }

    /**
     * The first three legs' compressions in metres, 10 bits each. Rounded up, so a touching wheel
     * never unpacks as clear and a grounded one never as below the grounded compression.
     */
    public static int packCompression(double[] metres) {
        int packed = 0;
        // Legs past the third are dropped.
        for (int i = 0; i < Math.min(metres.length, PACKED_LEGS); i++) {
            // Rounding up, 0.0001 m still packs to one step; negatives pack as 0, and anything
            // over 1023 steps saturates.
            int steps = (int) Math.min(COMPRESSION_MAX, Math.ceil(Math.max(0, metres[i]) * COMPRESSION_STEPS));
            packed |= steps << COMPRESSION_BITS * i;
        }
        return packed;
    }

    /** One leg's compression in metres; legs past the packed three read 0. */
    public static double unpackCompression(int packed, int leg) {
        // Out-of-range legs, including negative indices, read 0.
        if (leg < 0 || leg >= PACKED_LEGS) {
            return 0;
        }
        return (packed >>> COMPRESSION_BITS * leg & COMPRESSION_MAX) / COMPRESSION_STEPS;
    }

    /** A value clamped to 0..1. */
    public static double fraction(double value) {
        return Math.clamp(value, 0, 1);
    }

    /**
     * The value a part is posed by, already multiplied by the part's scale: radians for a
     * rotation, model units for the reverser's translation.
     */
    public static double partValue(AircraftType type, AircraftVisuals.Part part, AircraftControls controls,
                                   AircraftPose.Doors doors) {
        // The switch has no default, so a new drive constant fails to compile until it is added
        // here and in maxStep.
        double value = switch (part.drive()) {
            case SURFACE -> {
                var surface = type.surfaces().get(part.index());
                // Same sum as AircraftType.forces uses, so the shown deflection matches the
                // simulated one.
                yield surface.pitch() * controls.pitch() + surface.roll() * controls.roll()
                        + surface.yaw() * controls.yaw() + (surface.flap() ? type.flapAngle(controls.flapStep()) : 0);
            }
            case SURFACE_ROLL -> type.surfaces().get(part.index()).roll() * controls.roll();
            // A surface without flaps never moves under this drive.
            case SURFACE_FLAP -> type.surfaces().get(part.index()).flap() ? type.flapAngle(controls.flapStep()) : 0;
            case NOZZLE_PITCH -> type.engines().get(part.index()).vectorPitchGain() * controls.pitch();
            case NOZZLE_YAW -> type.engines().get(part.index()).vectorYawGain() * controls.yaw();
            case REVERSER -> controls.reverse() ? 1 : 0;
            case CANOPY -> doors.canopy();
            case RAMP -> doors.ramp();
            case BAY_DOORS -> doors.bay();
            case TAIL_HOOK -> doors.hook();
        };
        // A negative scale mirrors the motion.
        return value * part.scale();
    }

    /**
     * The most a part's value may change in one client tick, in the scaled units of
     * {@link #partValue}. Doors may move twice as fast as they travel, so the shown value
     * catches up with late updates.
     */
    public static double maxStep(AircraftVisuals.Part part) {
        double perTick = switch (part.drive()) {
            // 5 degrees per tick for surfaces and nozzles, 1 for flaps.
            case SURFACE, SURFACE_ROLL, NOZZLE_PITCH, NOZZLE_YAW -> Math.toRadians(5);
            case SURFACE_FLAP -> Math.toRadians(1);
            case REVERSER -> 0.1;
            // Twice the travel rate: 2/40 lets a door cross its full range in 20 ticks, the bay in
            // 4.
            case CANOPY, RAMP, TAIL_HOOK -> 2.0 / DOOR_TRAVEL_TICKS;
            case BAY_DOORS -> 2.0 / BAY_TRAVEL_TICKS;
        };
        // Absolute value, so a mirrored part still gets a positive step limit.
        return perTick * Math.abs(part.scale());
    }

    /** The leg's fold about its stow axis: none when extended, the full stow angle when stowed. */
    public static double legAngle(AircraftVisuals.Leg leg, double extension) {
        // Example: extension 0.25 folds the leg by 0.75 of its stow angle.
        return (1 - fraction(extension)) * leg.stowAngle();
    }

    /** How far the oleo bone rises, in model units, for a compression in metres. */
    public static double oleoLift(double compressionMetres) {
        // Example: 0.125 m lifts the bone 2 units.
        return compressionMetres * MODEL_UNITS;
    }

    /** The wheel's steering angle in radians: the leg's steer per unit of yaw input. */
    public static double steerAngle(AircraftType.Gear gear, AircraftControls controls) {
        return gear.steer() * controls.yaw();
    }
}
