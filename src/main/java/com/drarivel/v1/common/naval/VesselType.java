package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.physics.Atmosphere;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Buoyancy;
import com.drarivel.v1.common.physics.ForceModel;
import com.drarivel.v1.common.physics.HullSample;
import com.drarivel.v1.common.physics.LiftingSurface;
import com.drarivel.v1.common.physics.MassProperties;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.RigidBodyIntegrator;
import com.drarivel.v1.common.physics.SeaState;
import com.drarivel.v1.common.physics.Thruster;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Constants for one vessel class: its dimensions, mass properties, hull samples, lifting surfaces,
 * rudder, screws and role.
 *
 * <p>{@link #forces} assembles the {@link ForceModel} of the class: gravity, per-cell
 * {@link Buoyancy}, the hull and rudder {@link LiftingSurface}s, and the {@link Thruster} screws.
 * The rudder is set to the helm angle clamped to +/-{@link #rudderLimit}.
 */
public record VesselType(
		String id,
		double length,
		double beam,
		double depth,
		double draft,
		MassProperties body,
		List<HullSample> hull,
		LiftingSurface hullLift,
		VesselType.Rudder rudder,
		double rudderLimit,
		List<Thruster> screws,
		VesselType.Role role) {

	/** The simulation step: one physics tick, 20 Hz. */
	public static final double TICK_SECONDS = 0.05;

	/** A vessel's role: passenger transport, or warship. */
	public enum Role {
		FERRY,
		WARSHIP
	}

	/** Body-frame axes used to orient the lifting surfaces. */
	static final Vec3 AXIS_Y = new Vec3(0, 1, 0);

	static final Vec3 AXIS_Z = new Vec3(0, 0, 1);

	/** A quarter turn about Z that stands a lifting surface upright. */
	public static final Quat UPRIGHT = Quat.fromAxisAngle(AXIS_Z, Math.PI / 2);

	/** Hull strength per kilogram of mass. */
	public static final double HULL_STRENGTH_PER_MASS = 1.0e-4;

	/**
	 * The rudder blade: an upright {@link LiftingSurface} turned about the body's up axis by the
	 * commanded angle.
	 */
	public record Rudder(
			Vec3 position,
			double area,
			double aspectRatio,
			double oswaldEfficiency,
			double zeroLiftDrag,
			double stallAngle) {

		/** The blade at the helm's {@code angle}. */
		public LiftingSurface at(double angle) {
			// Turning by minus the angle about body up after standing the surface upright, so the
			// blade is upright first and then yawed; the multiply order matters.
			Quat mounted = Quat.fromAxisAngle(AXIS_Y, -angle).mul(UPRIGHT);
			return new LiftingSurface(position, mounted, area, aspectRatio, oswaldEfficiency, zeroLiftDrag, 0.0,
					stallAngle, 0.0);
		}
	}

	/**
	 * The {@code helm} clamped to the class's rudder limit.
	 */
	public double clampHelm(double helm) {
		// Out-of-range input becomes the nearest limit; a NaN helm passes through unchanged.
		return Math.max(-rudderLimit, Math.min(rudderLimit, helm));
	}

	/**
	 * The class's force model against the {@code sea}: gravity, per-cell buoyancy, the hull and rudder
	 * lift, and the screws driven by the {@code controls}' throttle.
	 */
	public ForceModel forces(VesselControls controls, SeaState sea) {
		// The helm is clamped and the blade built once per force model, so every evaluation within
		// the step sees the same rudder angle.
		LiftingSurface blade = rudder.at(clampHelm(controls.helm()));
		double throttle = controls.throttle();
		return ForceModel.gravity(body.mass(), Atmosphere.G0)
				.and(Buoyancy.model(hull, sea))
				.and((state, time, out) -> {
					// Both surfaces get the same fixed density of 1000 and an unbounded upper
					// limit, whatever the sea state.
					hullLift.accumulate(state, Buoyancy.WATER_DENSITY, 0.0, Double.POSITIVE_INFINITY, 0.0, out);
					blade.accumulate(state, Buoyancy.WATER_DENSITY, 0.0, Double.POSITIVE_INFINITY, 0.0, out);
					// Every screw gets the same throttle, so a class with several screws cannot
					// drive them differentially.
					for (Thruster screw : screws) {
						screw.accumulate(state, throttle, 0.0, 0.0, out);
					}
				});
	}

	/**
	 * One tick's step from {@code state} under the {@code controls}.
	 */
	public BodyState advance(BodyState state, VesselControls controls, SeaState sea, double time) {
		// The force model is rebuilt each tick from the current controls, so helm and throttle
		// changes take effect on the next step.
		return RigidBodyIntegrator.advance(state, body, forces(controls, sea), time, TICK_SECONDS);
	}

	/**
	 * This class's hull strength, proportional to its mass.
	 */
	public double hullStrength() {
		// For example, a mass of 2,016,000 kg gives a strength of 201.6.
		return body.mass() * HULL_STRENGTH_PER_MASS;
	}
}
