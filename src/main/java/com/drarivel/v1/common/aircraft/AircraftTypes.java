/*
 * Builds the two static catalog entries, STRATOS_900 and AEGIS_X, each from a private builder that
 * runs once during class initialisation. Each builder packs mass and inertia, lifting surfaces
 * with their control terms, engines, gear, contact points, an airframe point set and stores into
 * one AircraftType. The deck shape comes from stratosDeckBoxes or aegisDeckBoxes, which derive
 * their boxes from the public deck datum constants. Static fields initialise in textual order, so
 * the reference vectors and non-constant datums must stay above the catalog fields that read them.
 */
package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.physics.Inertia;
import com.drarivel.v1.common.physics.LiftingSurface;
import com.drarivel.v1.common.physics.MassProperties;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.Thruster;
import com.drarivel.v1.common.physics.Wheel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The two aircraft: mass, lifting surfaces, engines, gear, contact points, deck boxes,
 * airframe hull points and stores.
 *
 * <p>Every coordinate is body frame, metres, origin on the entity position: +y up,
 * +z nose. Deflections are radians.
 */
public final class AircraftTypes {

    /**
     * Holds only static catalog data; no instances are made.
     */
    private AircraftTypes() {}

    // --- Shared reference vectors. ----------------------------------------------------------

    private static final Vec3 AXIS_X = new Vec3(1, 0, 0);
    /**
     * Axis for every fin rotation: UPRIGHT and both canted Aegis fins turn about it.
     */
    private static final Vec3 AXIS_Z = new Vec3(0, 0, 1);
    /**
     * Direction passed to every Wheel in both catalogs.
     */
    private static final Vec3 DOWN = new Vec3(0, -1, 0);
    /** Quarter turn about z: stands a surface upright (fin). */
    private static final Quat UPRIGHT = Quat.fromAxisAngle(AXIS_Z, Math.PI / 2.0);

    /**
     * Turns an incidence angle into a rotation about the body x axis by the negated angle; the
     * Strato wings pass +2° and its tailplane −2°, while the Aegis surfaces do not use this
     * helper.
     */
    private static Quat incidence(double rad) {
        return Quat.fromAxisAngle(AXIS_X, -rad);
    }

    // --- Strato deck datums. ----------------------------------------------------------------

    /** Cabin floor / cockpit floor / cabin ceiling / cockpit ceiling. */
    public static final double STRATOS_CABIN_FLOOR = -0.90;
    /**
     * With the cabin floor at −0.90 this gives a 0.5 m step up into the cockpit; headroom is 2.5 m
     * in the cabin and 2.4 m in the cockpit.
     */
    public static final double STRATOS_COCKPIT_FLOOR = -0.40;
    public static final double STRATOS_CABIN_CEILING = 1.60;
    public static final double STRATOS_COCKPIT_CEILING = 2.00;
    /** Inner hull half-width. */
    public static final double STRATOS_HALF_WIDTH = 1.60;
    /** Z where the cockpit begins, the cargo ramp, and the nose wall. */
    public static final double STRATOS_COCKPIT_START = 8.0;
    /**
     * The ramp at z −10.5 and the nose at 10.9 bound every Strato deck box except the two 0.3 m
     * end walls, which sit just outside them.
     */
    public static final double STRATOS_RAMP = -10.5;
    public static final double STRATOS_NOSE = 10.9;
    /** Walkway top / flaperon hinge line. */
    public static final double AEGIS_WALKWAY_TOP = 0.20;
    /**
     * The hinge line at z −3.2 is the aft edge of every Aegis walkway strip, and the walkway top
     * is their upper face.
     */
    public static final double AEGIS_FLAPERON_HINGE = -3.2;
    /** Leading edge: z = root − slope·x. */
    public static final double AEGIS_LEADING_EDGE_ROOT = 3.2;
    /**
     * Worked example: at x = 2.2 the edge sits at z = 3.2 − 1.2·2.2 = 0.56, and at x = 4.0 it sits
     * at −1.6, so the edge moves aft as x grows.
     */
    public static final double AEGIS_LEADING_EDGE_SLOPE = 1.2;
    /** Canted-fin cant from vertical. */
    public static final double AEGIS_FIN_CANT = Math.toRadians(25);
    /** Hull shell thickness. */
    private static final double SHELL = 0.3;
    /** Keel bottom the deck boxes span down to. */
    private static final double STRATOS_KEEL = -1.2;

    // --- Strato-900: 32 m span, 14 t. -------------------------------------------------------

    public static final AircraftType STRATOS_900 = stratos900();

    /**
     * Builds the Strato entry; the two wing halves share every parameter except the sign of their
     * x position.
     */
    private static AircraftType stratos900() {
        double massKg = 14_000;
        Inertia inertia = Inertia.diagonal(336000.0, 560000.0, 322560.0);

        // Two wing halves, mirrored.
        double wingArea = 96.0, wingAR = 32.0 * 32.0 / wingArea;
        // 4·16/(3π) ≈ 6.79 m, the centroid distance of a half-ellipse over a 16 m half-span, used
        // as each half's lateral station.
        double macX = 4.0 * (32.0 / 2) / (3.0 * Math.PI); // x of spanwise centroid
        // Each half gets half of the 96 m² area but the full-span ratio 32²/96 ≈ 10.67, so both
        // halves keep the aspect ratio of the whole wing.
        LiftingSurface wingL = new LiftingSurface(
                new Vec3(macX, 2.9, 0.5), incidence(Math.toRadians(2)),
                wingArea / 2, wingAR, 0.85,
                0.022, Math.toRadians(-2), Math.toRadians(14), 0.30);
        LiftingSurface wingR = new LiftingSurface(
                new Vec3(-macX, 2.9, 0.5), incidence(Math.toRadians(2)),
                wingArea / 2, wingAR, 0.85,
                0.022, Math.toRadians(-2), Math.toRadians(14), 0.30);

        // Tailplane area is 11·2 = 22 m², placed 12.5 m aft at −2° incidence, opposite in sign to
        // the wings.
        LiftingSurface elevator = new LiftingSurface(
                new Vec3(0, 2.65, -12.5), incidence(Math.toRadians(-2)),
                11.0 * 2, 5.0, 0.80,
                0.020, 0, Math.toRadians(15), 0.35);
        // Fin stood upright by UPRIGHT, with area 7·2 = 14 m² and aspect ratio 0.8·2 = 1.6.
        LiftingSurface rudder = new LiftingSurface(
                new Vec3(0, 4.7, -12.9), UPRIGHT,
                7.0 * 2, 0.8 * 2, 0.80,
                0.020, 0, Math.toRadians(20), 0.35);

        // Converted to radians, as every deflection in this class must be.
        double aileron = Math.toRadians(20), elevatorPitch = Math.toRadians(25), rudderDeflection = Math.toRadians(25);
        // The id string is the key that AircraftVisuals.of switches on, so renaming it here alone
        // makes that lookup throw. The aileron value enters the two wing entries with opposite
        // signs, so one input moves them in opposite directions; the elevator and rudder values
        // enter negated.
        return new AircraftType(
                "stratos_900", MassProperties.of(massKg, inertia), 4.0, 32.0,
                List.of(0.0, Math.toRadians(15), Math.toRadians(30)),
                List.of(
                        new AircraftType.Surface(wingL, 0, aileron, 0, true),
                        new AircraftType.Surface(wingR, 0, -aileron, 0, true),
                        new AircraftType.Surface(elevator, -elevatorPitch, 0, 0, false),
                        new AircraftType.Surface(rudder, 0, 0, -rudderDeflection, false)),
                List.of(
                        new AircraftType.Engine(
                                new Thruster(new Vec3(5.5, 1.80, 3.0), Quat.IDENTITY, 45_000, 0.4),
                                1.0, 0, 0),
                        new AircraftType.Engine(
                                new Thruster(new Vec3(-5.5, 1.80, 3.0), Quat.IDENTITY, 45_000, 0.4),
                                1.0, 0, 0)),
                List.of(
                        new AircraftType.Gear(
                                new Wheel(new Vec3(0, -1.2, 9.5), DOWN, 1.8, 0.35, 150_000, 12_000, 0.02, 0, 0.80),
                                -Math.toRadians(40), false),
                        new AircraftType.Gear(
                                new Wheel(new Vec3(3.2, -1.2, -1.2), DOWN, 1.8, 0.40, 450_000, 45_000, 0.02, 0.5, 0.80),
                                0, true),
                        new AircraftType.Gear(
                                new Wheel(new Vec3(-3.2, -1.2, -1.2), DOWN, 1.8, 0.40, 450_000, 45_000, 0.02, 0.5, 0.80),
                                0, true)),
                // Underside contact points.
                List.of(
                        new Vec3(0.6, 0.3, 9.7), new Vec3(-0.6, 0.3, 9.7),
                        new Vec3(0.6, -0.3, 7.0), new Vec3(-0.6, -0.3, 7.0),
                        new Vec3(0.6, -0.3, 6.0), new Vec3(-0.6, -0.3, 6.0),
                        new Vec3(0.6, -0.3, 5.0), new Vec3(-0.6, -0.3, 5.0),
                        new Vec3(0.6, -0.3, 4.0), new Vec3(-0.6, -0.3, 4.0),
                        new Vec3(0.6, -0.3, 3.0), new Vec3(-0.6, -0.3, 3.0),
                        new Vec3(0.6, -0.3, 2.0), new Vec3(-0.6, -0.3, 2.0),
                        new Vec3(0.6, -0.3, 1.0), new Vec3(-0.6, -0.3, 1.0),
                        new Vec3(0.6, -0.3, 0.0), new Vec3(-0.6, -0.3, 0.0)),
                DeckShape.of(stratosDeckBoxes()),
                // Airframe: hull points of the outer skin.
                new AircraftType.Airframe(
                        List.of(
                                new Vec3(0.0, -0.094, 13.0), // nose tip
                                new Vec3(0.0, 2.060, -15.0), // tail skin top
                                new Vec3(16.0, 2.750, 1.2), new Vec3(-16.0, 2.750, 1.2), // wing tips
                                new Vec3(0.0, 7.600, -14.55), // fin tip
                                new Vec3(0.0, -1.5, 9.0), new Vec3(0.0, -1.5, -1.0), new Vec3(0.0, -1.5, -10.0),
                                new Vec3(0.0, -0.95, -12.0), // elevator bottom
                                new Vec3(5.5, 1.08, 3.0), new Vec3(-5.5, 1.08, 3.0), // engine mounts
                                new Vec3(3.6, -1.6, 0.9), new Vec3(-3.6, -1.6, 0.9)), // main gear bay lips
                        400.0, 8.0, 45.0, null),
                new AircraftType.Stores(4000, 1.0 / 12.0, 1.0, 0));
    }

    /** Strato deck collision boxes. */
    static List<AABB> stratosDeckBoxes() {
        // The keel at −1.2 is the lowest face of every box that reaches down.
        double keel = STRATOS_KEEL;
        // Outer face of each side wall: 1.6 + 0.3 = 1.9.
        double hw = STRATOS_HALF_WIDTH + SHELL;
        // Cabin roof top 1.9 and cockpit roof top 2.3, each one shell thickness above its ceiling
        // datum.
        double ceiling = STRATOS_CABIN_CEILING + SHELL;
        double cockpitCeiling = STRATOS_COCKPIT_CEILING + SHELL;
        // Eight boxes, in order: cabin floor from keel to −0.90 over z −10.5..8.0; cockpit floor
        // from keel to −0.40 over z 8.0..10.9; right and left walls at |x| 1.6..1.9 from keel to
        // 2.3 over the full length; cabin roof y 1.6..1.9 over the cabin; cockpit roof y 2.0..2.3
        // over the cockpit; nose wall z 10.9..11.2; aft wall z −10.8..−10.5 up to 1.9.
        return List.of(
                // Cabin floor: one box under the walkable span, from the keel up.
                new AABB(-hw, keel, STRATOS_RAMP, hw, STRATOS_CABIN_FLOOR, STRATOS_COCKPIT_START),
                new AABB(-hw, keel, STRATOS_COCKPIT_START, hw, STRATOS_COCKPIT_FLOOR, STRATOS_NOSE),
                new AABB(STRATOS_HALF_WIDTH, keel, STRATOS_RAMP, hw, cockpitCeiling, STRATOS_NOSE),
                new AABB(-hw, keel, STRATOS_RAMP, -STRATOS_HALF_WIDTH, cockpitCeiling, STRATOS_NOSE),
                new AABB(-hw, STRATOS_HALF_WIDTH, STRATOS_RAMP, hw, ceiling, STRATOS_COCKPIT_START),
                new AABB(-hw, STRATOS_COCKPIT_CEILING, STRATOS_COCKPIT_START, hw, cockpitCeiling, STRATOS_NOSE),
                new AABB(-hw, keel, STRATOS_NOSE, hw, cockpitCeiling, STRATOS_NOSE + SHELL),
                new AABB(-hw, keel, STRATOS_RAMP - 0.3, hw, ceiling, STRATOS_RAMP));
    }

    // --- Aegis-X: 10 m span, 10 t. ----------------------------------------------------------

    public static final AircraftType AEGIS_X = aegisX();

    /**
     * Builds the Aegis entry; the left and right members of each surface, engine and gear pair
     * differ only in the sign of x and of any roll or cant term.
     */
    private static AircraftType aegisX() {
        double massKg = 10_000;
        Inertia inertia = Inertia.diagonal(160000.0, 176400.0, 48400.0);

        // Aspect ratio 10²/42 ≈ 2.38, taken for the full 10 m span and shared by both halves.
        double wingArea = 42.0, wingAR = 100.0 / wingArea;
        // 4·5/(3π) ≈ 2.12 m lateral station per wing half, by the same formula as the Strato wing.
        double macX = 4.0 * (10.0 / 2) / (3.0 * Math.PI);
        LiftingSurface wingL = new LiftingSurface(
                new Vec3(macX, 0.075, -0.3), Quat.IDENTITY,
                wingArea / 2, wingAR, 0.75,
                0.016, 0, Math.toRadians(25), 0.25);
        LiftingSurface wingR = new LiftingSurface(
                new Vec3(-macX, 0.075, -0.3), Quat.IDENTITY,
                wingArea / 2, wingAR, 0.75,
                0.016, 0, Math.toRadians(25), 0.25);

        // In the surface list the stabilisers share the 30° pitch value, while the 5° roll value
        // flips sign between them.
        LiftingSurface stabL = new LiftingSurface(
                new Vec3(2.4, 0.06, -6.6), Quat.IDENTITY,
                2.0 * 2, 3.0, 0.80, 0.018,
                0, Math.toRadians(20), 1.0);
        LiftingSurface stabR = new LiftingSurface(
                new Vec3(-2.4, 0.06, -6.6), Quat.IDENTITY,
                2.0 * 2, 3.0, 0.80, 0.018,
                0, Math.toRadians(20), 1.0);

        // A quarter turn less the 25° cant gives 65° for the left fin and 115° for the right:
        // mirror-image leans about the upright.
        LiftingSurface finL = new LiftingSurface(
                new Vec3(1.4, 1.5, -5.8), Quat.fromAxisAngle(AXIS_Z, Math.PI / 2 - AEGIS_FIN_CANT),
                3.0, 1.1, 0.75, 0.018,
                0, Math.toRadians(25), 0.30);
        LiftingSurface finR = new LiftingSurface(
                new Vec3(-1.4, 1.5, -5.8), Quat.fromAxisAngle(AXIS_Z, Math.PI / 2 + AEGIS_FIN_CANT),
                3.0, 1.1, 0.75, 0.018,
                0, Math.toRadians(25), 0.30);

        // Both engines get the 15° pitch and 10° yaw vectoring values with the same sign.
        double flaperon = Math.toRadians(15), stabPitch = Math.toRadians(30),
                stabRoll = Math.toRadians(5), rudderDeflection = Math.toRadians(25),
                vecPitch = Math.toRadians(15), vecYaw = Math.toRadians(10);
        // The id string must match the key in AircraftVisuals.of, or that lookup throws. The
        // single contact point sits at x 0, z 4.4, directly above the nose wheel.
        return new AircraftType(
                "aegis_x", MassProperties.of(massKg, inertia), 1.2, 10.0,
                List.of(0.0, Math.toRadians(20)),
                List.of(
                        new AircraftType.Surface(wingL, 0, flaperon, 0, true),
                        new AircraftType.Surface(wingR, 0, -flaperon, 0, true),
                        new AircraftType.Surface(stabL, -stabPitch, stabRoll, 0, false),
                        new AircraftType.Surface(stabR, -stabPitch, -stabRoll, 0, false),
                        new AircraftType.Surface(finL, 0, 0, -rudderDeflection, false),
                        new AircraftType.Surface(finR, 0, 0, -rudderDeflection, false)),
                List.of(
                        new AircraftType.Engine(
                                new Thruster(new Vec3(0.75, 0.0, -8.0), Quat.IDENTITY, 50_000, 0),
                                0.6, vecPitch, vecYaw),
                        new AircraftType.Engine(
                                new Thruster(new Vec3(-0.75, 0.0, -8.0), Quat.IDENTITY, 50_000, 0),
                                0.6, vecPitch, vecYaw)),
                List.of(
                        new AircraftType.Gear(
                                new Wheel(new Vec3(0, -0.4, 4.4), DOWN, 1.9, 0.25, 220_000, 15_000, 0.02, 0, 0.80),
                                -Math.toRadians(30), false),
                        new AircraftType.Gear(
                                new Wheel(new Vec3(1.2, -0.6, -1.2), DOWN, 1.7, 0.30, 400_000, 36_000, 0.02, 0.5, 0.80),
                                0, true),
                        new AircraftType.Gear(
                                new Wheel(new Vec3(-1.2, -0.6, -1.2), DOWN, 1.7, 0.30, 400_000, 36_000, 0.02, 0.5, 0.80),
                                0, true)),
                List.of(new Vec3(0, 0.15, 4.4)),
                DeckShape.of(aegisDeckBoxes()),
                new AircraftType.Airframe(
                        List.of(
                                new Vec3(0.0, -0.03, 7.6), // nose skin
                                new Vec3(0.75, 0.0, -8.4),
                                new Vec3(-0.75, 0.0, -8.4), // nacelle lips
                                new Vec3(0.75, -0.707, -7.6),
                                new Vec3(-0.75, -0.707, -7.6),
                                new Vec3(5.0, -0.050, -2.8), // wingtips
                                new Vec3(-5.0, -0.050, -2.8),
                                new Vec3(1.773, 2.375, -5.9), // fin tips
                                new Vec3(-1.773, 2.375, -5.9),
                                new Vec3(0.0, -0.460, 5.0),
                                new Vec3(0.95, -0.745, 2.0), // gear bay lips
                                new Vec3(-0.95, -0.745, 2.0),
                                new Vec3(0.95, -0.745, -3.0),
                                new Vec3(-0.95, -0.745, -3.0)),
                        250.0, 8.0, 40.0,
                        new Vec3(0.0, -1.609, -7.316)),
                new AircraftType.Stores(2000, 1.0 / 6.0, 3.0, 2));
    }

    /** Aegis deck collision boxes: strips behind the leading edge, on both sides. */
    static List<AABB> aegisDeckBoxes() {
        // Each strip runs forward from z −3.2 to the leading edge.
        double hinge = AEGIS_FLAPERON_HINGE; // flaperon hinge line
        // Strips are one shell thick: y −0.10 to 0.20.
        double bottom = AEGIS_WALKWAY_TOP - SHELL;
        double top = AEGIS_WALKWAY_TOP;
        // Strip edges on one side; mirrored to the other.
        double[] xs = {1.4, 2.2, 3.1, 4.0};
        List<AABB> boxes = new ArrayList<>();
        // Side −1 negates both x edges, so the mirrored strip runs from −1.4 to −2.2. AABB orders
        // each pair of corner values, so that box is still well formed.
        for (double side : new double[] {1.0, -1.0}) {
            // Four edges give three strips per side, six boxes in all.
            for (int i = 0; i < xs.length - 1; i++) {
                // Leading edge taken at the strip's outer edge, its most aft point over the strip,
                // so the box stays behind the edge across its full width: 0.56, −0.52 and −1.6.
                // All lie ahead of the −3.2 hinge; an edge beyond x ≈ 5.33 would put z1 behind it.
                double z1 = AEGIS_LEADING_EDGE_ROOT - AEGIS_LEADING_EDGE_SLOPE * xs[i + 1];
                boxes.add(new AABB(side * xs[i], bottom, hinge, side * xs[i + 1], top, z1));
            }
        }
        // Returns an unmodifiable copy, so callers cannot alter the box set.
        return List.copyOf(boxes);
    }
}
