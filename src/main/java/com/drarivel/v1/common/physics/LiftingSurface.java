package com.drarivel.v1.common.physics;

import net.minecraft.world.phys.Vec3;

/**
 * One wing or tailplane: a finite-aspect-ratio lift slope that varies with Mach, a flap that shifts the zero-lift angle and
 * adds to the pitch moment, ground effect through an effective aspect ratio, and a smooth blend into flat-plate behaviour
 * past the stall on either side.
 *
 * <p>Geometry: the surface spans its local X axis; only the local Y-Z velocity component is aerodynamically active. Lift acts
 * normal to the relative wind, drag along it. The mount rotation places the surface in the body frame, and the body attitude
 * carries the force into the world frame.
 */
public record LiftingSurface(
        Vec3 position,
        Quat mount,
        double area,
        double aspectRatio,
        double oswaldEfficiency,
        double zeroLiftDrag,
        double zeroLiftAngle,
        double stallAngle,
        double flapChordFraction
) {
    public record Coefficients(double lift, double drag, double moment, double effectiveAngle, double stallBlend) {}

    public record Sample(
            double angleOfAttack,
            Coefficients coefficients,
            double dynamicPressure,
            double airspeed,
            Vec3 forceBody
    ) {
        public static final Sample NONE = new Sample(0.0, new Coefficients(0.0, 0.0, 0.0, 0.0, 0.0), 0.0, 0.0, Vec3.ZERO);
    }

    /** Flat-plate normal-force coefficient used for the stalled blend. */
    public static final double FLAT_PLATE_DRAG = 1.98;

    /** Angle past the stall knee over which the lift/drag polar blends into flat-plate behaviour. */
    public static final double STALL_BLEND = Math.toRadians(8.0);

    /** Lower clamp on height over span in the ground-effect factor. */
    public static final double MIN_HEIGHT_OVER_SPAN = 0.03125;

    /** Lowest Mach number at which pure supersonic theory takes over. */
    public static final double SUPERSONIC_THEORY_FROM = 1.2;

    private static final Vec3 SPAN = new Vec3(1.0, 0.0, 0.0);

    public LiftingSurface {
        // The negated form also rejects NaN, which would fail every ordinary comparison and slip
        // through.
        if (!(area > 0.0 && aspectRatio > 0.0 && oswaldEfficiency > 0.0 && zeroLiftDrag >= 0.0)) {
            throw new IllegalArgumentException(
                    "area, aspect ratio and Oswald efficiency must be positive and CD0 non-negative: "
                            + area + ", " + aspectRatio + ", " + oswaldEfficiency + ", " + zeroLiftDrag);
        }
        if (!(flapChordFraction >= 0.0 && flapChordFraction <= 1.0)) {
            throw new IllegalArgumentException("flap chord fraction must lie within 0..1: " + flapChordFraction);
        }
        // Keeps the stall measured from zero lift positive, so the positive stall knee lies above
        // the negative one.
        if (!(stallAngle > zeroLiftAngle)) {
            throw new IllegalArgumentException(
                    "stall angle must lie above the zero-lift angle: " + stallAngle + " <= " + zeroLiftAngle);
        }
    }

    /**
     * Span follows from AR = b^2/S; for example, AR 8 and area 18 give a span of 12 and a chord of
     * 1.5.
     */
    public double span() {
        return Math.sqrt(aspectRatio * area);
    }

    public double chord() {
        return area / span();
    }

    /** Incompressible (Mach 0) lift slope, 1/rad, for the given aspect ratio. */
    public static double liftSlope(double aspectRatio) {
        return liftSlope(aspectRatio, 0.0);
    }

    /**
     * Mach-dependent lift slope, 1/rad: the finite-wing formula {@code a = 2*pi*AR / (2 + sqrt(AR^2*(1 - M^2) + 4))} up to
     * M=1, linear supersonic theory from {@link #supersonicTheoryFrom} on, and a smoothstep blend between the two in the
     * transonic gap.
     */
    public static double liftSlope(double aspectRatio, double mach) {
        double machAbs = Math.abs(mach);

        if (machAbs <= 1.0) {
            return subsonicLiftSlope(aspectRatio, machAbs);
        }

        // For AR 4 this gives sqrt(1 + 1/16) ≈ 1.03, so the floor of 1.2 applies; only AR below
        // about 1.5 pushes it higher.
        double supersonicFrom = supersonicTheoryFrom(aspectRatio);

        if (machAbs >= supersonicFrom) {
            return supersonicLiftSlope(aspectRatio, machAbs);
        }

        // Blending between the two end values keeps the slope continuous across the transonic gap,
        // where neither formula holds.
        double pivot = subsonicLiftSlope(aspectRatio, 1.0);
        double cap = supersonicLiftSlope(aspectRatio, supersonicFrom);
        double u = smoothstep((machAbs - 1.0) / (supersonicFrom - 1.0));

        return lerp(pivot, cap, u);
    }

    /**
     * Mach number from which the supersonic formulas apply: {@code sqrt(1 + 1/AR^2)}, but never below
     * {@link #SUPERSONIC_THEORY_FROM}.
     */
    public static double supersonicTheoryFrom(double aspectRatio) {
        return Math.max(SUPERSONIC_THEORY_FROM, Math.sqrt(1.0 + 1.0 / (aspectRatio * aspectRatio)));
    }

    private static double subsonicLiftSlope(double aspectRatio, double machAbs) {
        // The clamp at zero stops a negative value under the square root at M=1.
        double subsonicFactor = Math.max(0.0, 1.0 - machAbs * machAbs);
        return 2.0 * Math.PI * aspectRatio
                / (2.0 + Math.sqrt(aspectRatio * aspectRatio * subsonicFactor + 4.0));
    }

    private static double supersonicLiftSlope(double aspectRatio, double machAbs) {
        // Beta is positive here, because callers only reach this at Mach 1.2 or above.
        double beta = Math.sqrt(machAbs * machAbs - 1.0);
        return 4.0 / beta * (1.0 - 1.0 / (2.0 * aspectRatio * beta));
    }

    static double lerp(double lower, double upper, double u) {
        return lower + (upper - lower) * u;
    }

    /**
     * Ground-effect factor {@code (16h)^2/(1+(16h)^2)} with h the height over span, clamped below at
     * {@link #MIN_HEIGHT_OVER_SPAN}. The aspect ratio is divided by this factor. Returns 1.0 for heights of 1e6 and above
     * (and for NaN), i.e. out of ground effect.
     */
    public static double groundEffectFactor(double heightOverSpan) {
        // The negated test sends NaN and very large heights to the out-of-ground-effect value of
        // 1.
        if (!(heightOverSpan < 1.0e6)) {
            return 1.0;
        }

        // Without the clamp, a height of 0 would give a factor of 0, and dividing the aspect ratio
        // by it would produce infinity.
        double clampedHeight = Math.max(heightOverSpan, MIN_HEIGHT_OVER_SPAN);
        double scaled = 16.0 * clampedHeight;

        // At h = 0.0625, scaled is 1 and the factor is 0.5, which doubles the effective aspect
        // ratio.
        return scaled * scaled / (1.0 + scaled * scaled);
    }

    /** Glauert flap effectiveness ({@code eta = 1 - (theta - sin theta)/pi}, theta = acos(2y-1)): zero-lift shift per radian. */
    public static double flapEffectiveness(double chordFraction) {
        // A chord fraction of 1 gives theta 0 and eta 1, so the whole deflection shifts the
        // zero-lift angle; 0 gives theta pi and eta 0.
        double theta = Math.acos(2.0 * Math.clamp(chordFraction, 0.0, 1.0) - 1.0);

        return 1.0 - (theta - Math.sin(theta)) / Math.PI;
    }

    /** Quarter-chord moment coefficient change per radian of flap deflection. */
    public static double flapMomentPerRadian(double chordFraction) {
        double theta = Math.acos(2.0 * Math.clamp(chordFraction, 0.0, 1.0) - 1.0);

        return -0.5 * Math.sin(theta) * (1.0 - Math.cos(theta));
    }

    /**
     * Transonic multiplier on {@link #zeroLiftDrag}: 1 up to M=0.8, rising smoothly to 3 at M=1, easing back to 2 by M=1.3 and
     * staying at 2 beyond.
     */
    public static double waveDragFactor(double mach) {
        double machAbs = Math.abs(mach);

        if (machAbs <= 0.8) {
            return 1.0;
        }

        if (machAbs <= 1.0) {
            return lerp(1.0, 3.0, smoothstep((machAbs - 0.8) / 0.2));
        }

        if (machAbs <= 1.3) {
            return lerp(3.0, 2.0, smoothstep((machAbs - 1.0) / 0.3));
        }

        return 2.0;
    }

    /**
     * Pure aerodynamic coefficients — no transform, no forces.
     *
     * Below the stall: linear lift, parabolic drag polar ({@code CD = CD0*wave + k*CL^2}) and a constant moment from camber
     * and flap. Past the stall knee on either side the coefficients blend into flat-plate values over {@link #STALL_BLEND}.
     */
    public Coefficients coefficients(double alpha, double flapRad, double heightOverSpan, double mach) {
        // Ground effect feeds the lift slope and the induced drag through the same enlarged aspect
        // ratio.
        double liftSlope = liftSlope(aspectRatio / groundEffectFactor(heightOverSpan), mach);
        double flapShift = flapEffectiveness(flapChordFraction) * flapRad;
        // Wrapping into (-pi, pi] lets flow from behind fold into the flat-plate range instead of
        // producing huge linear lift.
        double effectiveAngle = wrapAngle(alpha - zeroLiftAngle + flapShift);
        double referenceSlope = liftSlope(aspectRatio, 0.0);
        double stallEffective = stallAngle - zeroLiftAngle;
        // The stall knees are set by the incompressible slope and rescaled by the actual slope, so
        // the stall lift coefficient stays fixed when Mach or ground effect changes the slope; a
        // flap moves the knees by half its zero-lift shift.
        double kneePositive = referenceSlope * (stallEffective + 0.5 * flapShift) / liftSlope;
        double kneeNegative = referenceSlope * (-stallEffective + 0.5 * flapShift) / liftSlope;
        double zeroLiftDragMach = zeroLiftDrag * waveDragFactor(mach);

        double lift = liftSlope * effectiveAngle;
        double drag = zeroLiftDragMach
                + liftDragFactor(aspectRatio / groundEffectFactor(heightOverSpan), oswaldEfficiency, mach)
                * lift * lift;
        // This moment does not depend on alpha: it comes only from the zero-lift angle and the
        // flap.
        double moment = 0.5 * Math.PI * zeroLiftAngle + flapMomentPerRadian(flapChordFraction) * flapRad;

        double sin = Math.sin(effectiveAngle);
        double cos = Math.cos(effectiveAngle);
        double flatLift = FLAT_PLATE_DRAG * sin * cos;
        double flatDrag = zeroLiftDragMach + FLAT_PLATE_DRAG * sin * sin;
        // Fold the angle into 0..pi/2 so flow from either edge moves the centre of pressure the same way.
        double foldedAngle = Math.min(Math.abs(effectiveAngle), Math.PI - Math.abs(effectiveAngle));
        double flatMoment = -FLAT_PLATE_DRAG * sin * (0.25 - 0.175 * (1.0 - 2.0 * foldedAngle / Math.PI));

        double blend = 0.0;

        // The positive and negative branches are exclusive, so blend stays 0 throughout the linear
        // range between the knees.
        if (effectiveAngle > kneePositive) {
            blend = smoothstep((effectiveAngle - kneePositive) / STALL_BLEND);
            lift = lerp(lift, flatLift, blend);
            drag = lerp(drag, flatDrag, blend);
            moment = lerp(moment, flatMoment, blend);
        } else if (effectiveAngle < kneeNegative) {
            blend = smoothstep((kneeNegative - effectiveAngle) / STALL_BLEND);
            lift = lerp(lift, flatLift, blend);
            drag = lerp(drag, flatDrag, blend);
            moment = lerp(moment, flatMoment, blend);
        }

        return new Coefficients(lift, drag, moment, effectiveAngle, blend);
    }

    /**
     * Highest lift coefficient found by scanning the angle of attack from the zero-lift angle up to pi/2 in 1e-4 rad steps,
     * out of ground effect at Mach 0.
     */
    public double maximumLiftCoefficient(double flapRad) {
        double max = Double.NEGATIVE_INFINITY;
        double cap = Math.PI / 2.0;

        // Starting at the zero-lift angle skips the negative stall, so the result is the positive
        // peak; the scan takes about 15,700 coefficient evaluations, which is expensive to call
        // often.
        for (double alpha = zeroLiftAngle; alpha <= cap; alpha += 1.0e-4) {
            max = Math.max(max, coefficients(alpha, flapRad, Double.POSITIVE_INFINITY, 0.0).lift());
        }

        return max;
    }

    /**
     * Samples the surface in its own frame, adds its force and pitching moment to {@code out}, and reports the sample.
     */
    public Sample accumulate(BodyState state, double density, double flapRad, double heightOverSpan, double mach,
                             Wrench out) {
        Vec3 surfaceVelocity = mount.inverseRotate(state.pointVelocityInBody(position));
        double vy = surfaceVelocity.y;
        double vz = surfaceVelocity.z;
        double vSq = vy * vy + vz * vz;

        // Airspeed along the span is ignored; nearly zero flow in the Y-Z plane gives no defined
        // angle, so no force is applied.
        if (!(vSq > 1.0e-8)) {
            return Sample.NONE;
        }

        double speed = Math.sqrt(vSq);
        // The angle is positive when air meets the surface from below while moving along +Z.
        double angleOfAttack = Math.atan2(-vy, vz);
        Coefficients k = coefficients(angleOfAttack, flapRad, heightOverSpan, mach);
        double q = 0.5 * density * vSq;
        Vec3 wind = new Vec3(0.0, -vy / speed, -vz / speed);
        // The unit wind vector points downstream. Lift is span × wind, perpendicular to the wind,
        // and drag lies along the wind.
        Vec3 forceSurface = SPAN.cross(wind).scale(q * area * k.lift()).add(wind.scale(q * area * k.drag()));
        // The pitching moment is about the span axis and scales with the chord, as the
        // quarter-chord moment definition requires.
        Vec3 momentSurface = SPAN.scale(-q * area * chord() * k.moment());
        Vec3 forceBody = mount.rotate(forceSurface);

        out.addForceAt(state, position, state.attitude().rotate(forceBody));
        // The torque is turned into the body frame but not the world frame, so Wrench must accept
        // body-frame torque.
        out.addTorque(mount.rotate(momentSurface));

        return new Sample(angleOfAttack, k, q, speed, forceBody);
    }

    static double wrapAngle(double angle) {
        double wrapped = Math.IEEEremainder(angle, 2.0 * Math.PI);

        // IEEEremainder can return exactly -pi; moving it to +pi gives the range (-pi, pi].
        return wrapped <= -Math.PI ? wrapped + 2.0 * Math.PI : wrapped;
    }

    /**
     * Induced-drag factor: {@code k = 1/(pi*e*AR)} up to M=1, the inverse supersonic lift slope from
     * {@link #supersonicTheoryFrom} on, blended smoothly in between.
     */
    public static double liftDragFactor(double aspectRatio, double oswaldEfficiency, double mach) {
        double kSubsonic = 1.0 / (Math.PI * oswaldEfficiency * aspectRatio);
        double machAbs = Math.abs(mach);

        if (machAbs <= 1.0) {
            return kSubsonic;
        }

        double supersonicFrom = supersonicTheoryFrom(aspectRatio);
        // This sets the blend endpoint at the supersonic threshold, so k is continuous where exact
        // supersonic theory takes over.
        double kSupersonic = 1.0 / supersonicLiftSlope(aspectRatio, supersonicFrom);

        if (machAbs >= supersonicFrom) {
            return 1.0 / supersonicLiftSlope(aspectRatio, machAbs);
        }

        return lerp(kSubsonic, kSupersonic, smoothstep((machAbs - 1.0) / (supersonicFrom - 1.0)));
    }

    static double smoothstep(double t) {
        double clamped = Math.clamp(t, 0.0, 1.0);

        return clamped * clamped * (3.0 - 2.0 * clamped);
    }
}
