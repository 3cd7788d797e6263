package com.drarivel.v1.common.aircraft;

import com.drarivel.v1.common.deck.DeckShape;
import com.drarivel.v1.common.physics.Atmosphere;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.ForceModel;
import com.drarivel.v1.common.physics.Ground;
import com.drarivel.v1.common.physics.LiftingSurface;
import com.drarivel.v1.common.physics.MassProperties;
import com.drarivel.v1.common.physics.RigidBodyIntegrator;
import com.drarivel.v1.common.physics.Thruster;
import com.drarivel.v1.common.physics.Wheel;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Constants for one aircraft: mass properties, the fuselage drag area, the wingspan used as the
 * ground-effect reference, the flap detents, the control surfaces, engines and landing gear, the
 * seats, the walkable deck, the airframe and the stores.
 *
 * <p>{@link #advance} sums gravity, fuselage drag, every surface at its deflection, every engine
 * and every wheel, and integrates one tick.
 */
public record AircraftType(
        String id,
        MassProperties body,
        double dragArea,
        double span,
        List<Double> flapAngles,
        List<Surface> surfaces,
        List<Engine> engines,
        List<Gear> gear,
        List<Vec3> seats,
        DeckShape deck,
        Airframe airframe,
        Stores stores) {

    /** The simulation step: one tick, 20 Hz. */
    static final double TICK_SECONDS = 0.05;
    /**
     * World down, not body down: ground effect is measured straight below the surface whatever the
     * attitude.
     */
    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    /**
     * A lifting surface and how far it deflects, in radians, per unit of pitch, roll and yaw input;
     * {@code flap} surfaces also take the selected flap angle.
     */
    public record Surface(LiftingSurface surface, double pitch, double roll, double yaw, boolean flap) {
    }

    /**
     * An engine: {@code dryFraction} is the share of full thrust without the afterburner, and the
     * gains are the nozzle's vectoring in radians per unit of pitch and yaw input.
     */
    public record Engine(Thruster thruster, double dryFraction, double vectorPitchGain, double vectorYawGain) {
    }

    /** A landing gear leg: its steering angle in radians per unit of yaw input, and whether it brakes. */
    public record Gear(Wheel wheel, double steer, boolean braked) {
    }

    /**
     * The hull points checked against the world, the health, the strike damage rule and the
     * arresting hook's body point, if any.
     */
    public record Airframe(
            List<Vec3> probes,
            double maxHealth,
            double safeStrikeSpeed,
            double damagePerSpeed,
            @Nullable Vec3 hookPoint) {

        /** A strike's damage: each m/s above {@code safeStrikeSpeed} costs {@code damagePerSpeed}. */
        public double damage(double strikeSpeed) {
            // Example: safe speed 10 and 2 per m/s make a 15 m/s strike cost 10; slower strikes
            // cost nothing.
            return Math.max(0, strikeSpeed - safeStrikeSpeed) * damagePerSpeed;
        }
    }

    /**
     * The fuel tank, the fuel used per tick at full throttle, the afterburner's burn multiplier and
     * the missile bay.
     */
    public record Stores(double fuelCapacity, double burnRate, double afterburnerFactor, int missileCapacity) {

        /** The fuel used in one tick under {@code controls}. */
        public double burn(AircraftControls controls) {
            // Example: throttle 0.5, burn rate 2, factor 3 burns 3 with the afterburner and 1
            // without; reverse thrust burns the same as forward.
            return controls.throttle() * burnRate * (controls.afterburner() ? afterburnerFactor : 1);
        }
    }

    /** The flap angle, in radians, of the detent {@code step}, clamped to the detents there are. */
    public double flapAngle(int step) {
        // The list must hold at least one detent; an empty one makes the clamp bounds cross, and
        // Math.clamp throws.
        return flapAngles.get(Math.clamp(step, 0, flapAngles.size() - 1));
    }

    /**
     * One tick's step from {@code state} under the {@code controls}, with the gear out to
     * {@code gearExtension} (0 stowed, 1 down) over the {@code ground}, starting at {@code time}
     * seconds. Each wheel's contact from the last sub-step is written into {@code contacts}.
     */
    public BodyState advance(BodyState state, AircraftControls controls, double gearExtension, Ground ground,
                             double time, Wheel.Contact[] contacts) {
        // contacts must have at least as many slots as there are gear legs.
        return RigidBodyIntegrator.advance(state, body, forces(controls, gearExtension, ground, contacts), time,
                TICK_SECONDS);
    }

    private ForceModel forces(AircraftControls controls, double gearExtension, Ground ground,
                              Wheel.Contact[] contacts) {
        double flapAngle = flapAngle(controls.flapStep());
        // Reverse thrust is a negative command, which the thruster scales by its reverse fraction.
        double throttle = (controls.reverse() ? -1 : 1) * controls.throttle();
        // The lambda runs at every sub-step, so all terms below are read from that sub-step's
        // state.
        return ForceModel.gravity(body.mass(), Atmosphere.G0).and((state, t, out) -> {
            // The ground is taken at each sub-step's time, so moving decks are met where they are.
            Ground now = ground.at(t);
            double altitude = Atmosphere.altitudeOf(state.position().y);
            double density = Atmosphere.density(altitude);
            Vec3 velocity = state.velocity();
            double mach = velocity.length() / Atmosphere.speedOfSound(altitude);

            // Fuselage drag at the centre of mass: q * CdA against the motion.
            out.addForce(velocity.scale(-0.5 * density * velocity.length() * dragArea));

            for (Surface s : surfaces) {
                // This sum matches AircraftInstruments.stalled and AircraftPose.partValue; change
                // all three together.
                double deflection = (s.flap() ? flapAngle : 0) + s.pitch() * controls.pitch()
                        + s.roll() * controls.roll() + s.yaw() * controls.yaw();
                // Ground effect fades within about one span, so nothing found that close counts as
                // out of ground effect.
                Ground.Hit hit = now.cast(state.toWorld(s.surface().position()), DOWN, span);
                // Example: a hit 6 blocks below with a 12-block span gives 0.5.
                double heightOverSpan = hit == null ? Double.POSITIVE_INFINITY : hit.distance() / span;
                s.surface().accumulate(state, density, deflection, heightOverSpan, mach, out);
            }

            for (Engine e : engines) {
                // The afterburner gives full thrust, otherwise the dry share; with the reverser
                // the command is negative either way.
                e.thruster().accumulate(state, throttle * (controls.afterburner() ? 1 : e.dryFraction()),
                        e.vectorPitchGain() * controls.pitch(), e.vectorYawGain() * controls.yaw(), out);
            }

            for (int i = 0; i < gear.size(); i++) {
                Gear leg = gear.get(i);
                // Unbraked legs get no brake; each sub-step overwrites contacts[i], so the last
                // one remains.
                contacts[i] = leg.wheel().accumulate(state, now, leg.braked() ? controls.brake() : 0,
                        leg.steer() * controls.yaw(), gearExtension, out);
            }
        });
    }
}
