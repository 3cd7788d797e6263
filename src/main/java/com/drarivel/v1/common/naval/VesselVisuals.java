package com.drarivel.v1.common.naval;

import java.util.ArrayList;
import java.util.List;

/**
 * The visual wiring of each vessel class: which model bones turn, recoil and open, by which drive,
 * along with the model's size, texture size, cube budget and interior bone.
 */
public record VesselVisuals(
		String model,
		int textureSize,
		double length,
		double beam,
		double height,
		List<VesselVisuals.Part> parts,
		int cubeBudget,
		String interiorBone,
		double interiorDistance) {

	/** Recoil throw in metres, and the ticks it takes to return. */
	public static final double RECOIL_METRES = 0.8;

	public static final int RECOIL_RETURN_TICKS = 24;

	/** Hatch open angle in radians. */
	public static final double HATCH_OPEN_ANGLE = Math.toRadians(80);

	/** Screw revolutions per second. */
	public static final double SCREW_TURNS_PER_SECOND = 2.5;

	public enum Axis {
		X,
		Y,
		Z
	}

	public enum Drive {
		/** Turret train about local Y. */
		TURRET_TRAIN,
		/** Gun elevation about local X. */
		TURRET_ELEVATION,
		/** Barrel recoil along local Z. */
		TURRET_RECOIL,
		/** Hatch opening about local X. */
		VLS_HATCH,
		/** A movable door panel; {@code scale} carries the signed open angle. */
		DOOR,
		/** Propeller spin about local Z. */
		SCREW,
		/** Rudder deflection about local Y. */
		RUDDER
	}

	/**
	 * One driven bone: {@code index} counts per drive kind in declaration order; {@code scale} is
	 * the bone's amplitude.
	 */
	public record Part(String bone, VesselVisuals.Drive drive, int index, VesselVisuals.Axis axis, double scale) {}

	public VesselVisuals {
		// The copy keeps the parts list fixed after construction.
		parts = List.copyOf(parts);
	}

	/** Culling sphere radius: half the space diagonal plus a two-block margin. */
	public double cullingReach() {
		// For the ferry, 48 by 12 by 17.9 gives a diagonal of about 52.6, so a reach of about
		// 28.3.
		return Math.sqrt(length * length + beam * beam + height * height) / 2.0 + 2.0;
	}

	public static final VesselVisuals LEVIATHAN = of(VesselTypes.LEVIATHAN, VesselLayout.LEVIATHAN,
			17.9, 2600);

	public static final VesselVisuals DREADNOUGHT = of(VesselTypes.DREADNOUGHT, VesselLayout.DREADNOUGHT,
			23.3, 2600);

	/** The wiring of the class with the type's id. */
	public static VesselVisuals of(VesselType type) {
		// Matching is on the id string alone, so a new class needs a case here as well as a
		// constant.
		return switch (type.id()) {
			case "leviathan" -> LEVIATHAN;
			case "dreadnought" -> DREADNOUGHT;
			default -> throw new IllegalArgumentException("no visuals for vessel type " + type.id());
		};
	}

	/**
	 * Parts are appended in turret, hatch and door order, and within each kind the index is the
	 * position in the layout list.
	 */
	static VesselVisuals of(VesselType type, VesselLayout layout, double height, int cubeBudget) {
		List<VesselVisuals.Part> parts = new ArrayList<>();
		for (int t = 0; t < layout.turrets().size(); t++) {
			String bone = layout.turrets().get(t).bone();
			// Train and rudder carry a scale of -1, so the bone turns opposite to the driving
			// angle.
			parts.add(new VesselVisuals.Part(bone, VesselVisuals.Drive.TURRET_TRAIN, t, VesselVisuals.Axis.Y, -1.0));
			// The elevation and recoil bones are found by suffixing the turret bone name, so the
			// model must use those names.
			parts.add(new VesselVisuals.Part(
					bone + "_guns", VesselVisuals.Drive.TURRET_ELEVATION, t, VesselVisuals.Axis.X, 1.0));
			parts.add(new VesselVisuals.Part(
					bone + "_recoil", VesselVisuals.Drive.TURRET_RECOIL, t, VesselVisuals.Axis.Z,
					12.8));
		}
		for (int k = 0; k < layout.vlsHatches().size(); k++) {
			parts.add(new VesselVisuals.Part(layout.vlsHatches().get(k).bone(), VesselVisuals.Drive.VLS_HATCH, k,
					VesselVisuals.Axis.X, VesselVisuals.HATCH_OPEN_ANGLE));
		}
		for (int d = 0; d < layout.doors().size(); d++) {
			VesselLayout.MovingDoor door = layout.doors().get(d);
			// The door's open angle is stored negated.
			parts.add(new VesselVisuals.Part(door.bone(), VesselVisuals.Drive.DOOR, d, VesselVisuals.Axis.X, -door.openAngle()));
		}
		// Each class gets exactly one screw and one rudder bone, both at index 0, whatever the
		// number of screws in its type.
		parts.add(new VesselVisuals.Part(
				"screw", VesselVisuals.Drive.SCREW, 0, VesselVisuals.Axis.Z, 1.0));
		parts.add(new VesselVisuals.Part(
				"rudder", VesselVisuals.Drive.RUDDER, 0, VesselVisuals.Axis.Y, -1.0));
		// The texture size and interior distance are the same for every class.
		return new VesselVisuals(type.id(), 1024, type.length(), type.beam(), height, parts,
				cubeBudget, "interior", 96);
	}
}
