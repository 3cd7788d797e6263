package com.drarivel.v1.common.aircraft;

import java.util.List;

import net.minecraft.world.phys.AABB;

/**
 * The render recipe for one airframe: which bones move with which drive, how the gear
 * legs fold, which bones are glass, and the culling and interior settings.
 */
public record AircraftVisuals(
        String model,
        int textureSize,
        /** Overall length and span (m), used for the culling reach. */
        double length,
        double span,
        List<Part> parts,
        List<Leg> gear,
        List<String> glassBones,
        List<Integer> pilotSeats,
        /** Cube budget for this model. */
        int cubeBudget,
        /** The interior bone name. */
        String interiorBone,
        /** Interior visibility distance (m). */
        double interiorDistance,
        /** Missile bones; empty on airframes without a bay. */
        List<String> missileBones) {

    /**
     * The lists are copied so that later changes to the caller's lists cannot reach a shared
     * catalog entry; List.copyOf also rejects null lists and null elements.
     */
    public AircraftVisuals {
        parts = List.copyOf(parts);
        gear = List.copyOf(gear);
        glassBones = List.copyOf(glassBones);
        pilotSeats = List.copyOf(pilotSeats);
        missileBones = List.copyOf(missileBones);
    }

    /** Visual culling reach (m) about the entity position: half the diagonal plus slack. */
    public double cullingReach() {
        // This is half the length–span diagonal plus 2 m of slack; for the Strato, hypot(28, 32)/2
        // + 2 ≈ 23.3 m.
        return Math.hypot(length, span) / 2 + 2;
    }

    /** A body-frame axis a part rotates about. */
    public enum Axis { X, Y, Z }

    /** The drives a part can follow. */
    public enum Drive {
        /** One-piece control surface. */
        SURFACE,
        /** Split-control roll authority. */
        SURFACE_ROLL,
        /** Split-control flap authority. */
        SURFACE_FLAP,
        /** Vectoring nozzle pitch. */
        NOZZLE_PITCH,
        /** Vectoring nozzle yaw. */
        NOZZLE_YAW,
        /** Thrust reverser. */
        REVERSER,
        /** Canopy. */
        CANOPY,
        /** Cargo ramp. */
        RAMP,
        /** Weapon bay doors. */
        BAY_DOORS,
        /** Tail hook. */
        TAIL_HOOK
    }

    /** A bone and the drive/index that moves it. */
    public record Part(String bone, Drive drive, int index, Axis axis, double scale) {}

    /** A landing-gear leg: the strut/wheel bones rotate about {@code stowAxis} by
     *  {@code stowAngle} when stowed; {@code bay} is the gear bay box. */
    public record Leg(String leg, String oleo, String wheel, Axis stowAxis, double stowAngle, AABB bay) {}

    // --- The catalog ------------------------------------------------------------------------

    public static final AircraftVisuals STRATOS_900 = stratos();
    /**
     * Both fields are built during class initialisation, so a bad recipe fails on first use of
     * this class.
     */
    public static final AircraftVisuals AEGIS_X = aegis();

    /** The visuals for an aircraft type; throws for an unknown type id. */
    public static AircraftVisuals of(AircraftType type) {
        // The match is on the string id, so these cases must track the ids given in AircraftTypes,
        // or lookup throws.
        return switch (type.id()) {
            case "stratos_900" -> STRATOS_900;
            case "aegis_x" -> AEGIS_X;
            default -> throw new IllegalArgumentException("no visuals for aircraft type " + type.id());
        };
    }

    private static AircraftVisuals stratos() {
        double noseFold = Math.toRadians(100);
        double mainFold = Math.toRadians(105);
        return new AircraftVisuals("stratos_900", 256, 28, 32,
                List.of(
                        new Part("aileron_l", Drive.SURFACE_ROLL, 0, Axis.X, 1.0),
                        new Part("aileron_r", Drive.SURFACE_ROLL, 1, Axis.X, 1.0),
                        new Part("flap_l", Drive.SURFACE_FLAP, 0, Axis.X, 1.0),
                        new Part("flap_r", Drive.SURFACE_FLAP, 1, Axis.X, 1.0),
                        new Part("elevator_l", Drive.SURFACE, 2, Axis.X, 1.0),
                        new Part("elevator_r", Drive.SURFACE, 2, Axis.X, 1.0),
                        new Part("rudder", Drive.SURFACE, 3, Axis.Y, -1.0),
                        new Part("reverser_l", Drive.REVERSER, 0, Axis.Z, 8.0),
                        new Part("reverser_r", Drive.REVERSER, 1, Axis.Z, 8.0),
                        new Part("cargo_ramp", Drive.RAMP, 0, Axis.X, Math.toRadians(35))),
                List.of(
                        new Leg("gear_nose", "gear_nose_oleo", "gear_nose_wheel", Axis.X, noseFold,
                                new AABB(-0.45, -1.5, 9.2, 0.45, -0.45, 11.4)),
                        new Leg("gear_main_l", "gear_main_l_oleo", "gear_main_l_wheel", Axis.X, mainFold,
                                new AABB(1.95, -1.55, -1.6, 3.85, -0.25, 0.85)),
                        new Leg("gear_main_r", "gear_main_r_oleo", "gear_main_r_wheel", Axis.X, mainFold,
                                new AABB(-3.85, -1.55, -1.6, -1.95, -0.25, 0.85))),
                List.of("windscreen", "cabin_windows"),
                List.of(0, 1),
                2400, "interior", 48.0, List.of());
    }

    private static AircraftVisuals aegis() {
        return new AircraftVisuals("aegis_x", 256, 16, 10,
                List.of(
                        new Part("flaperon_l", Drive.SURFACE, 0, Axis.X, 1.0),
                        new Part("flaperon_r", Drive.SURFACE, 1, Axis.X, 1.0),
                        new Part("stab_l", Drive.SURFACE, 2, Axis.X, 1.0),
                        new Part("stab_r", Drive.SURFACE, 3, Axis.X, 1.0),
                        new Part("rudder_l", Drive.SURFACE, 4, Axis.Y, -1.0),
                        new Part("rudder_r", Drive.SURFACE, 5, Axis.Y, -1.0),
                        new Part("nozzle_l", Drive.NOZZLE_PITCH, 0, Axis.X, -1.0),
                        new Part("nozzle_l", Drive.NOZZLE_YAW, 0, Axis.Y, 1.0),
                        new Part("nozzle_r", Drive.NOZZLE_PITCH, 1, Axis.X, -1.0),
                        new Part("nozzle_r", Drive.NOZZLE_YAW, 1, Axis.Y, 1.0),
                        new Part("canopy", Drive.CANOPY, 0, Axis.X, Math.toRadians(60)),
                        new Part("bay_door_l", Drive.BAY_DOORS, 0, Axis.Z, -Math.toRadians(95)),
                        new Part("bay_door_r", Drive.BAY_DOORS, 0, Axis.Z, Math.toRadians(95)),
                        new Part("tail_hook", Drive.TAIL_HOOK, 0, Axis.X, Math.toRadians(40))),
                List.of(
                        new Leg("gear_nose", "gear_nose_oleo", "gear_nose_wheel", Axis.X, -Math.toRadians(95),
                                new AABB(-0.3, -0.6, 2.4, 0.3, 0.1, 4.6)),
                        new Leg("gear_main_l", "gear_main_l_oleo", "gear_main_l_wheel", Axis.X, Math.toRadians(110),
                                new AABB(1.0, -0.72, -1.5, 1.4, 0.3, 0.6)),
                        new Leg("gear_main_r", "gear_main_r_oleo", "gear_main_r_wheel", Axis.X, Math.toRadians(110),
                                new AABB(-1.4, -0.72, -1.5, -1.0, 0.3, 0.6))),
                List.of("canopy_glass"),
                List.of(0),
                1200, "cockpit", 48.0, List.of("missile_l", "missile_r"));
    }
}
