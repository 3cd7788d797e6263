package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.physics.Atmosphere;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Quat;

import net.minecraft.world.phys.Vec3;

/**
 * An aircraft's flight assist: turns an aim direction and a throttle lever into
 * control surface deflections, throttle, brakes, flaps, gear and hook.
 *
 * <p>In the air it banks to turn toward the aim's heading and flies the aim's climb
 * angle through a load-factor loop, limited by angle of attack, with a landing approach,
 * a flare and a terrain floor. On the ground it steers toward the aim, keeps the wings
 * level and rotates once fast enough. All per-airframe constants live in {@link Tuning}.
 */
public final class FlightAssist {
    /** Standard gravity, m/s^2. */
    static final double G = Atmosphere.G0;
    /** Tick counts for the ground/air state and for opening the doors once parked. */
    static final int DOORS_AFTER_TICKS = 40, LANDED_TICKS = 3, AIRBORNE_TICKS = 6;
    /** Ticks of contact before the reversers may be used. */
    static final int BOUNCE_TICKS = 40, REVERSE_AFTER_TICKS = 20;
    /** Gear hysteresis: up comfortably off the ground, down only when low. */
    static final double GEAR_UP_ABOVE = 60, GEAR_DOWN_BELOW = 20;

    /** Below this height a slow aircraft lowers its gear. */
    static final double APPROACH_HEIGHT = 300;
    /** Seconds of sink ahead that count as too close to the ground. */
    static final double GROUND_WARNING_SECONDS = 6;

    /** Flare start height in m, and the allowed sink rate at touchdown and across the flare, in m/s. */
    static final double FLARE_START = 25, TOUCHDOWN_SINK = 1.2, FLARE_SINK_RANGE = 4;
    /** Minimum nose pitch held during the flare. */
    static final double FLARE_PITCH_DEG = 1;

    /** The range of descent angles that counts as a landing approach. */
    static final double LANDING_GLIDE_DEG = 8, LANDING_MIN_GLIDE_DEG = 1;
    /** Minimum height, in m, below which a sinking aircraft stops descending. */
    static final double TERRAIN_FLOOR = 40;

    /** Bank wanted per radian of heading error. */
    static final double BANK_PER_HEADING = 1.2;
    /** Gain from flight path error to extra load factor, and the lowest load factor asked for. */
    static final double PATH_GAIN = 0.5, MIN_LOAD = 0.2;

    /**
     * On the ground with the lever idle, the reversers engage only above this speed, at this
     * throttle.
     */
    static final double REVERSE_ABOVE = 18, REVERSE_THROTTLE = 0.8;

    /**
     * Nose-down elevator held on the ground with the lever idle.
     */
    static final double NOSE_DOWN_ON_ROLL = 0.5;
    /**
     * Landing-approach speed controller: a P-I loop on airspeed, with the integrator in
     * {@code approachThrottle}.
     */
    static final double APPROACH_P = 0.05, APPROACH_I = 0.03;

    /** Height, in m, below which the approach throttle goes to idle. */
    static final double IDLE_BELOW = 4;

    /**
     * Each tick's 0.05 factor assumes a 20-per-second step, matching the velocity differencing in
     * measuredLoad.
     */
    private final AircraftType type;
    private final Tuning tuning;

    /** The flap step currently selected. */
    private int flapStep;
    /**
     * Gear lever state; steer replaces it every step from gear(), and the flap and hook logic read
     * it.
     */
    private boolean gearUp;
    /**
     * Consecutive ticks on the ground, nearly stopped with the lever idle; reaching
     * DOORS_AFTER_TICKS opens the doors.
     */
    private int parkedTicks;
    /**
     * Integrator of the load-factor loop, kept within -1..1 and zeroed on every ground step so no
     * wind-up carries into takeoff.
     */
    private double pitchTrim;
    /**
     * Latched hook state: set in the air from the gear lever, kept after touchdown until below 1
     * m/s.
     */
    private boolean hookHeld;
    /**
     * Starts true, so a freshly built assist needs AIRBORNE_TICKS clear ticks before it flies.
     */
    private boolean onGround = true;

    /**
     * Consecutive ticks touching and not touching; each resets the other.
     */
    private int contactTicks;
    private int clearTicks;

    /**
     * Set by fly() each airborne step, so it lags by one step when read by steer() before fly()
     * runs.
     */
    private boolean landingFlare;

    /** {@code true} while on a landing approach; the flare takes over below FLARE_START. */
    private boolean landingApproach;

    /** Velocity at the previous step, to difference for the load factor. */
    private Vec3 lastVelocity;

    /** The approach-speed controller's slow thrust integrator. */
    private double approachThrottle = 0.30;

    /**
     * Restores the assist's state from saved contact, lever bits, flap step and throttle.
     */
    public void resume(boolean touching, int levers, int flapStep, double throttle) {
        // A touching restore counts as already landed, so onGround stays stable on the first step.
        this.onGround = touching;
        this.contactTicks = touching ? LANDED_TICKS : 0;
        // A clear restore counts as long airborne, which also satisfies the "flying" test without
        // a lever.
        this.clearTicks = touching ? 0 : DOORS_AFTER_TICKS;
        this.gearUp = (levers & 1) != 0;
        this.hookHeld = (levers & 4) != 0;
        this.flapStep = flapStep;
        // The throttle seeds the approach integrator, clamped to 0-1 like the integrator itself.
        this.approachThrottle = Math.clamp(throttle, 0, 1);
    }

    /** The hand-tuning for an airframe. */
    public static Tuning tuningFor(AircraftType type) {
        return switch (type.id()) {
            // Argument order follows the Tuning record; a landing flap step of 0 disables landing
            // flaps for this airframe.
            case "stratos_900" -> new Tuning(30, 12, 10, 52, 9, 1, 58, 0, 0, 4, 10, 13, 50, 59, 2, 80, 4, 0.08, 0.5, 0.7, 0.5, 0.3, 2, 0.3);
            case "aegis_x" -> new Tuning(60, 35, 30, 70, 11, 1, 100, 1, 110, 5, 18, 22, 75, 85, 5.5, 120, 1.5, 0.08, 0.5, 0.7, 0.5, 0.3, 2, 0.3);
            default -> throw new IllegalArgumentException("no flight assist tuning for " + type.id());
        };
    }

    FlightAssist(AircraftType type, Tuning tuning) {
        this.type = type;
        this.tuning = tuning;
    }

    public FlightAssist(AircraftType type) {
        this(type, tuningFor(type));
    }

    public Tuning tuning() {
        return tuning;
    }

    /** The controls to apply, and the lever bits: 1 gear up, 2 doors open, 4 hook down. */
    public record Output(AircraftControls controls, int levers) {
    }

    /**
     * Called every simulation step.
     */
    public Output steer(Situation s, Command c) {
        BodyState state = s.state();
        Quat q = state.attitude();
        Vec3 v = state.velocity();
        double speed = v.length();
        // A near-zero aim falls back to the current nose direction, so heading and climb errors
        // become zero.
        Vec3 aim = c.aim().lengthSqr() > 1e-9 ? c.aim().normalize() : q.forward();

        contactTicks = s.touching() ? contactTicks + 1 : 0;
        clearTicks = s.touching() ? 0 : clearTicks + 1;
        // With the lever idle, the aircraft counts as flying only after DOORS_AFTER_TICKS clear
        // ticks, so a brief bounce at idle does not leave the ground state.
        boolean flying = c.lever() >= 0.02 || clearTicks >= DOORS_AFTER_TICKS;

        // Hysteresis: leaving the ground needs AIRBORNE_TICKS clear ticks, landing needs
        // LANDED_TICKS of contact.
        if (onGround && clearTicks >= AIRBORNE_TICKS && flying) onGround = false;
        else if (!onGround && contactTicks >= LANDED_TICKS) onGround = true;
        boolean airborne = !onGround;

        double lever = Math.clamp(c.lever(), 0, 1);
        double throttle = lever;
        boolean reverse = false;
        double brake = 0;
        // Afterburner only at full lever, and only if some engine has thrust beyond its dry
        // fraction.
        boolean afterburner = lever >= 0.99
                && type.engines().stream().anyMatch(e -> e.dryFraction() < 1);

        // Below floor speed in the air, full power overrides the lever, except during the flare.
        if (airborne && speed < tuning.floorSpeed() && !landingFlare) {
            throttle = 1;
            afterburner = type.engines().stream().anyMatch(e -> e.dryFraction() < 1);
        }

        if (!airborne && lever < 0.02) {
            brake = 1;
            boolean canReverse = type.engines().stream()
                    .anyMatch(e -> e.thruster().reverseFraction() > 0);
            // Reversers wait REVERSE_AFTER_TICKS of contact so a bounce does not trigger them.
            if (canReverse && speed > REVERSE_ABOVE && contactTicks >= REVERSE_AFTER_TICKS) {
                reverse = true;
                throttle = REVERSE_THROTTLE;
            }
        }
        if (c.stop() && !airborne) brake = 1;

        if (airborne && landingApproach) {
            double error = tuning.approachSpeed() - speed;
            // I-step scaled by 0.05 per tick; the integrator outlives the step, unlike the P term.
            // Example: 10 m/s too slow adds 0.015 per tick.
            approachThrottle = Math.clamp(approachThrottle + APPROACH_I * error * AircraftType.TICK_SECONDS, 0, 1);
            // P term on top: the same 10 m/s deficit adds 0.5 throttle at once.
            throttle = Math.clamp(approachThrottle + APPROACH_P * error, 0, 1);
            afterburner = false;
            if (s.heightAboveGround() < IDLE_BELOW) throttle = 0;
        } else approachThrottle = Math.clamp(lever, 0.1, 0.7);

        double pitch, roll, yaw;
        if (airborne) {
            double[] surfaces = fly(s, aim, speed);
            pitch = surfaces[0];
            roll = surfaces[1];
            yaw = surfaces[2];
        } else {
            double[] surfaces = taxi(s, aim, speed, lever);
            pitch = surfaces[0];
            roll = surfaces[1];
            yaw = surfaces[2];
        }

        // Runs before gear(), so flaps see the previous step's gear lever.
        flapStep = flaps(airborne, speed, v.y, lever);
        gearUp = gear(s, v, airborne);

        parkedTicks = !airborne && speed < 0.3 && lever < 0.02 ? parkedTicks + 1 : 0;

        // Lever bits: 1 gear up, 2 doors open once parked, 4 hook down
        int levers = (gearUp ? 1 : 0)
                | (parkedTicks >= DOORS_AFTER_TICKS ? 2 : 0)
                | (hookDown(airborne, speed) ? 4 : 0);
        return new Output(
                new AircraftControls(pitch, roll, yaw, throttle, flapStep, brake, reverse, afterburner),
                levers);
    }

    /**
     * Airborne control: banks toward the aim's heading and flies its climb angle through a
     * load-factor loop.
     */
    private double[] fly(Situation s, Vec3 aim, double speed) {
        BodyState state = s.state();
        Quat q = state.attitude();
        Vec3 forward = q.forward();
        Vec3 up = q.up();
        Vec3 left = q.left();
        Vec3 v = state.velocity();
        Vec3 w = state.angularVelocity();
        // Body angular rate components; signs chosen so qRate is positive nose up.
        double p = w.z; // roll rate
        double qRate = -w.x; // pitch rate, rising nose up

        // Bank from the vertical parts of the left and up axes: 0 level, positive with the left
        // wing raised.
        double bank = Math.atan2(left.y, up.y);
        Vec3 vBody = q.inverseRotate(v);
        // Body z floored at 1e-3 so alpha stays defined when the body axis speed is zero or
        // negative.
        double alpha = Math.atan2(-vBody.y, Math.max(vBody.z, 1e-3));
        // The flight path's climb angle, taken from the velocity itself
        double gamma = speed > 1 ? Math.asin(Math.clamp(v.y / speed, -1, 1)) : 0;

        // Turn toward the aim's heading by banking
        double headingError = 0;
        double aimHorizontal = Math.hypot(aim.x, aim.z);
        double noseHorizontal = Math.hypot(forward.x, forward.z);
        // Near-vertical aim or nose gives no reliable heading, so no turn is commanded.
        if (aimHorizontal > 0.05 && noseHorizontal > 0.05) {
            headingError = wrap(heading(aim) - heading(forward));
        }
        double maxBank = Math.toRadians(tuning.maxBankDeg());
        double bankWanted = Math.clamp(BANK_PER_HEADING * headingError, -maxBank, maxBank);

        double aimGamma = Math.asin(Math.clamp(aim.y, -1, 1));
        double gammaWanted = Math.clamp(aimGamma,
                -Math.toRadians(tuning.maxDescentDeg()),
                Math.toRadians(tuning.maxClimbDeg()));

        double sink = -v.y;
        double h = s.heightAboveGround();
        // A landing approach: gear down, over land, and aiming down a glide slope
        boolean landing = s.gearExtension() >= 0.5 && !s.overWater()
                && aimGamma <= -Math.toRadians(LANDING_MIN_GLIDE_DEG)
                && aimGamma >= -Math.toRadians(LANDING_GLIDE_DEG);
        landingApproach = landing;
        landingFlare = landing && h < FLARE_START;
        if (landing) {
            // Across the flare the allowed sink rate falls to TOUCHDOWN_SINK at touchdown
            if (h < FLARE_START) {
                // Example: at h=12.5 allowed sink is 1.2 + 4*0.5 = 3.2 m/s; at 60 m/s gamma is
                // held above about -3.1 degrees.
                double allowed = TOUCHDOWN_SINK + FLARE_SINK_RANGE * (Math.max(h, 0) / FLARE_START);
                gammaWanted = Math.max(gammaWanted, -Math.asin(Math.clamp(allowed / Math.max(speed, 1), 0, 1)));
            }
        } else if (sink > 0 && h < Math.max(TERRAIN_FLOOR, sink * GROUND_WARNING_SECONDS)) {
            gammaWanted = Math.max(gammaWanted, 0);
        }
        // Below floor speed no climb is asked, trading height for speed.
        if (speed < tuning.floorSpeed()) gammaWanted = Math.min(gammaWanted, 0);

        // Load factor wanted: carry the weight in the bank, plus a pull toward the wanted path
        double cosBank = Math.max(Math.cos(bank), 0.3);
        // Example: 100 m/s and 0.1 rad path error add 100/9.81*0.5*0.1, about 0.51 g.
        double nWanted = Math.cos(gamma) / cosBank
                + (Math.max(speed, 10) / G) * PATH_GAIN * (gammaWanted - gamma);

        double alphaSoft = Math.toRadians(tuning.alphaSoftDeg());
        double alphaMax = Math.toRadians(tuning.alphaMaxDeg());
        double nMeasured = measuredLoad(state, up);
        // Past the soft alpha limit the wanted load is held near measured load, decreasing as
        // alpha nears alphaMax and forcing unload beyond it.
        if (alpha > alphaSoft) {
            double room = Math.clamp((alphaMax - alpha) / (alphaMax - alphaSoft), -1, 1);
            nWanted = Math.min(nWanted, nMeasured + room * 0.3);
        }
        nWanted = Math.clamp(nWanted, MIN_LOAD, tuning.maxLoadFactor());

        // Gains shrink with the square of speed, capped at low speed; at twice referenceSpeed they
        // are a quarter.
        double schedule = scheduled(tuning.referenceSpeed(), speed, tuning.maxSchedule());
        double loadError = nWanted - nMeasured;
        pitchTrim = Math.clamp(pitchTrim + tuning.loadI() * loadError * AircraftType.TICK_SECONDS * schedule, -1, 1);
        double pitch = pitchTrim + schedule * (tuning.loadP() * loadError - tuning.pitchD() * qRate);

        if (landingFlare) {
            double theta = Math.asin(Math.clamp(forward.y, -1, 1));
            double floor = Math.toRadians(FLARE_PITCH_DEG);
            if (theta < floor) {
                // The flare can only raise pitch, never lower it below the load loop's demand.
                pitch = Math.max(pitch, schedule * (2 * (floor - theta) - tuning.pitchD() * qRate));
            }
        }

        double roll = schedule * (tuning.rollP() * (bankWanted - bank) - tuning.rollD() * p);

        // Sideslip is ignored below 5 m/s where the direction of travel is unreliable.
        double slip = speed > 5 ? vBody.x / speed : 0;
        double yaw = schedule * (-tuning.yawSlip() * slip + tuning.yawD() * w.y);
        return new double[]{pitch, roll, yaw};
    }

    /**
     * Load factor along the body's up axis, from the change in velocity since the last
     * step plus gravity; on the first step, the up axis's vertical part.
     */
    private double measuredLoad(BodyState state, Vec3 up) {
        Vec3 v = state.velocity();
        double n;
        if (lastVelocity == null) {
            n = up.y;
        } else {
            // Multiplying by 20 turns one tick's change into m/s^2, assuming 20 steps per second.
            Vec3 accel = v.subtract(lastVelocity).scale(20);
            // Adding G*up.y makes level unaccelerated flight read 1 g.
            n = (accel.dot(up) + G * up.y) / G;
        }
        // Stored every airborne step; taxi() clears it so the first airborne step uses up.y.
        lastVelocity = v;
        return n;
    }

    /**
     * Ground handling: steers toward the aim, keeps the wings level, holds the nose down
     * when idle and rotates once fast enough.
     */
    private double[] taxi(Situation s, Vec3 aim, double speed, double lever) {
        BodyState state = s.state();
        Quat q = state.attitude();
        Vec3 forward = q.forward();
        Vec3 up = q.up();
        Vec3 left = q.left();
        Vec3 w = state.angularVelocity();
        double yawRate = -w.y;

        double headingError = 0;
        if (Math.hypot(aim.x, aim.z) > 0.05) {
            headingError = wrap(heading(aim) - heading(forward));
        }
        double yaw = Math.clamp(2 * headingError - 1 * yawRate, -1, 1);

        // Wings-level roll control
        double bank = Math.atan2(left.y, up.y);
        double roll = Math.clamp(-2 * bank - 0.5 * w.z, -1, 1);

        // Nose down when the lever is idle, harder at speed
        double pitch = lever < 0.02 ? (speed > 30 ? -0.5 : -0.2) : 0;

        // Rotate toward the aim's elevation, capped, once at rotation speed
        double theta = Math.asin(Math.clamp(forward.y, -1, 1));
        double aimElevation = Math.asin(Math.clamp(aim.y, -1, 1));
        if (lever >= 0.02 && speed >= tuning.rotateSpeed() && aimElevation > 0) {
            double thetaWanted = Math.min(aimElevation, Math.toRadians(tuning.rotatePitchDeg()));
            // Pitch toward the capped elevation, damped by pitch rate; yaw sign conventions differ
            // from fly().
            pitch = Math.clamp(3 * (thetaWanted - theta) + 1 * w.x, -1, 1);
        }

        // Reset on the ground so the airborne loops start fresh.
        pitchTrim = 0;
        lastVelocity = null;
        return new double[]{pitch, roll, yaw};
    }

    /**
     * Flap schedule
     */
    private int flaps(boolean airborne, double speed, double climb, double lever) {
        // Configured flap steps are capped to the airframe's last flap index.
        int last = type.flapAngles().size() - 1;
        int takeoff = Math.min(tuning.takeoffFlapStep(), last);
        int landing = Math.min(tuning.landingFlapStep(), last);
        if (!airborne) return lever < 0.02 ? 0 : takeoff;
        double hysteresis = tuning.flapHysteresis();
        boolean approach = !gearUp && climb < -0.5;
        // Hysteresis keeps the current step until speed exceeds its limit by flapHysteresis,
        // avoiding flicker at the boundary.
        if (approach && landing > 0 && speed
                < tuning.landingFlapsBelow() + (flapStep == landing ? hysteresis : 0)) return landing;
        if (!approach && takeoff > 0 && speed
                < tuning.takeoffFlapsBelow() + (flapStep == takeoff ? hysteresis : 0)) return takeoff;
        return 0;
    }

    /**
     * Landing gear
     */
    private boolean gear(Situation s, Vec3 v, boolean airborne) {
        // The gear lever always reads down on the ground.
        if (!airborne) return false;
        double h = s.heightAboveGround();
        double speed = v.length();
        // Takeoff
        if (!gearUp && h > GEAR_UP_ABOVE && v.y > 1 && speed > tuning.takeoffFlapsBelow()) return true;
        // Down when descending low, or when slow within approach height
        if (gearUp && ((h < GEAR_DOWN_BELOW && v.y < -1) || (speed < tuning.takeoffFlapsBelow() && h < APPROACH_HEIGHT)))
            return false;
        return gearUp;
    }

    private boolean hookDown(boolean airborne, double speed) {
        // Airframes without a hook point never report it down.
        if (type.airframe().hookPoint() == null) return false;
        if (airborne) hookHeld = !gearUp;
        else if (speed < 1) hookHeld = false;
        return hookHeld;
    }

    /**
     * How far below the body's origin the lowest wheel reaches, in m.
     */
    public static double restHeight(AircraftType type) {
        double down = 0;
        for (AircraftType.Gear g : type.gear()) {
            // The most negative wheel tip below the origin; zero if every wheel sits above it.
            down = Math.min(down, g.wheel().mount().y - g.wheel().length());
        }
        return -down;
    }

    /**
     * s(v) = min((v0 / v)^2, s_max)
     */
    static double scheduled(double referenceSpeed, double speed, double cap) {
        // Speed floored at 1 to avoid division by zero when stopped.
        double ratio = referenceSpeed / Math.max(speed, 1);
        return Math.min(ratio * ratio, cap);
    }

    /**
     * The yaw angle of a direction's horizontal part, zero along +Z.
     */
    static double heading(Vec3 direction) {
        return Math.atan2(-direction.x, direction.z);
    }

    /**
     * Wraps an angle into {@code (-pi, pi]}.
     */
    static double wrap(double radians) {
        // Java's % keeps the sign of the dividend, so both corrections are needed.
        double wrapped = radians % (2 * Math.PI);
        if (wrapped > Math.PI) wrapped -= 2 * Math.PI;
        else if (wrapped <= -Math.PI) wrapped += 2 * Math.PI;
        return wrapped;
    }

    /**
     * Every tuning constant.
     *
     * <ul>
     * <li>maxBankDeg, maxClimbDeg, maxDescentDeg</li>
     * <li>rotateSpeed, rotatePitchDeg</li>
     * <li>takeoffFlapStep, takeoffFlapsBelow, landingFlapStep, landingFlapsBelow, flapHysteresis</li>
     * <li>alphaSoftDeg, alphaMaxDeg, floorSpeed, approachSpeed</li>
     * <li>maxLoadFactor</li>
     * <li>referenceSpeed, maxSchedule<br/>s(v) = min((v0 / v)^2, s_max)</li>
     * <li>loadP, loadI, pitchD, rollP, rollD, yawSlip, yawD</li>
     * </ul>
     */
    public record Tuning(
            double maxBankDeg, double maxClimbDeg, double maxDescentDeg,
            double rotateSpeed, double rotatePitchDeg,
            int takeoffFlapStep, double takeoffFlapsBelow,
            int landingFlapStep, double landingFlapsBelow, double flapHysteresis,
            double alphaSoftDeg, double alphaMaxDeg, double floorSpeed, double approachSpeed,
            double maxLoadFactor,
            double referenceSpeed, double maxSchedule,
            double loadP, double loadI, double pitchD,
            double rollP, double rollD,
            double yawSlip, double yawD) {
    }

    /**
     * The aircraft's own state in the world.
     */
    public record Situation(
            BodyState state,
            boolean touching,
            /** Height above the ground, in m. */
            double heightAboveGround,
            /** How far the gear is extended; 0.5 or more counts as down for an approach. */
            double gearExtension,
            boolean overWater) {
    }

    /**
     * What the pilot asks of the assist.
     */
    public record Command(
            /** Direction to fly or taxi toward, in world space. */
            Vec3 aim,
            /** The throttle lever's position, 0-1. */
            double lever,
            boolean stop) {
    }
}
