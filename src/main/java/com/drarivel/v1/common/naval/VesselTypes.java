/*
 * Builds each vessel class from a box hull: box derives mass, inertia, hull samples, hull lift,
 * rudder and one screw from the dimensions, with keel fittings at half the draft below centre. The
 * constants below are compile-time constants, so box sees their values even though LEVIATHAN and
 * DREADNOUGHT are initialised first.
 */
package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.physics.Buoyancy;
import com.drarivel.v1.common.physics.HullSample;
import com.drarivel.v1.common.physics.Inertia;
import com.drarivel.v1.common.physics.LiftingSurface;
import com.drarivel.v1.common.physics.MassProperties;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.Thruster;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The vessel classes: one ferry and one warship, each built as a box hull from its dimensions,
 * maximum thrust and role.
 */
public final class VesselTypes {

	private VesselTypes() {}

	/** The ferry. */
	public static final VesselType LEVIATHAN = box("leviathan", 48, 12, 8, 3.5, 40e3 * 100,
			VesselType.Role.FERRY);

	/**
	 * The warship: longer, narrower and deeper-drafted.
	 */
	public static final VesselType DREADNOUGHT = box("dreadnought", 64, 10, 8, 4.0, 70e3 * 100,
			VesselType.Role.WARSHIP);

	/** The screw's astern thrust as a fraction of its forward thrust. */
	public static final double ASTERN_FRACTION = 0.5;

	private static final int WATERPLANE = 4;
	private static final int LONGITUDINALS = 2;
	private static final int FRAMES = 16;

	/** Hull and rudder tuning. */
	private static final double CD_FORWARD = 1.0;
	private static final double CD_VERTICAL = 0.09;
	private static final double OSWALD = 0.9;
	private static final double RUDDER_ZERO_LIFT_DRAG = 0.013;
	private static final double VERTICAL_LEVER_FRACTION = 0.266;

	static VesselType box(String id, double length, double beam, double depth, double draft, double maxThrust,
			VesselType.Role role) {
		// Mass equals the water displaced by the box down to its draft; for leviathan that is 48 ×
		// 12 × 3.5 = 2016 cubic metres times water density.
		double mass = Buoyancy.WATER_DENSITY * length * beam * draft;
		double keelZ = -draft / 2.0;
		// Cells come on a 4 × 2 × 16 grid over beam, depth and length; only each cell's z drag
		// area is scaled, by CD_VERTICAL.
		List<HullSample> hull = HullSample
				.box(Vec3.ZERO, beam, depth, length, WATERPLANE, LONGITUDINALS, FRAMES, CD_FORWARD).stream()
				.map(cell -> new HullSample(cell.position(), cell.volume(), cell.height(),
						new Vec3(cell.dragAreas().x, cell.dragAreas().y, cell.dragAreas().z * CD_VERTICAL)))
				.toList();
		// Aspect ratio scales with draft over length: leviathan gets 4.742 × 3.5 / 48 ≈ 0.35, with
		// the surface placed 0.266 of the length forward of centre.
		LiftingSurface hullLift = new LiftingSurface(
				new Vec3(0, keelZ, VERTICAL_LEVER_FRACTION * length), VesselType.UPRIGHT,
				length * draft, 4.742 * draft / length, 1.0, 0.0, 0.0,
				Math.toRadians(60.0), 0.0);
		// Blade area is a fortieth of the lateral plane; leviathan gets 48 × 3.5 / 40 = 4.2 square
		// metres, half a metre aft of the stern.
		VesselType.Rudder rudder = new VesselType.Rudder(
				new Vec3(0, keelZ, -length / 2.0 - 0.5),
				length * draft / 40.0, 1.5, OSWALD,
				RUDDER_ZERO_LIFT_DRAG, Math.toRadians(40.0));
		// Leviathan's first two terms are mass × (0.25 × 48)² = mass × 144.
		MassProperties body = MassProperties.of(mass, Inertia.diagonal(
				mass * square(0.25 * length),
				mass * square(0.25 * length),
				mass * square(0.4 * beam)));
		Thruster screw = new Thruster(new Vec3(0, keelZ, -length / 2.0 + 2.0),
				Quat.IDENTITY, maxThrust, ASTERN_FRACTION);
		return new VesselType(id, length, beam, depth, draft, body, hull, hullLift, rudder, Math.toRadians(35.0),
				List.of(screw), role);
	}

	private static double square(double value) {
		return value * value;
	}
}
