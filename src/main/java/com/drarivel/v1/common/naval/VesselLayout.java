package com.drarivel.v1.common.naval;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Interior geometry for a {@link VesselType}: hull profile, deck parts,
 * stations, turrets, hatches, doors and the screw.
 *
 * <p>Everything is in the vessel's frame, with {@code +z} toward the bow and
 * {@code +y} up. The deck, the stairs, the rails and the glass are generated
 * from the numbers in {@link #LEVIATHAN} and {@link #DREADNOUGHT}: every
 * opening is cut out of the parts it passes through.
 *
 * @param hull      the hull profile, sections ordered by {@code z}
 * @param parts     the boxes of the deck, walls, stairs, rails and fixtures
 * @param stations  where a body takes the helm, the chart, the guns and the sonar
 * @param turrets   the turrets a gunner aims
 * @param vlsHatches the launch hatches
 * @param doors     the doors that swing about a hinge
 * @param openDeck  the parts added to the deck when the doors are open
 * @param screw     the propeller
 */
public record VesselLayout(
	List<Section> hull, List<Part> parts, Stations stations,
	List<Turret> turrets, List<Hatch> vlsHatches, List<MovingDoor> doors,
	List<Part> openDeck, Screw screw
) {
	/** Thickness of a deck plate. */
	public static final double PLATE = 0.5;
	/** Thickness of a wall. */
	public static final double WALL = 0.25;
	/** One step rises at most this much... */
	public static final double STEP_RISE = 0.5;
	/** ...and runs this far. */
	public static final double STEP_RUN = 0.6;
	public static final double DOOR_WIDTH = 1.4;
	public static final double DOOR_HEIGHT = 2.1;
	public static final double RAIL_HEIGHT = 1.0;
	/** Thickness of a rail. */
	public static final double RAIL = PLATE / 5.0;
	/** How close you stand to a console to take it. */
	public static final double STATION_RADIUS = 1.5;
	private static final double EPS = 1e-09;

	public enum Kind {
		/** Hull and room plating. */
		SHELL,
		/** Stair steps. */
		STEP,
		/** Railings. */
		RAIL,
		/** Furniture and consoles. */
		FIXTURE,
		/** Solid blocks: turrets, funnels, hangars. */
		SOLID,
		/** Netting. */
		NET,
		/** Moving doors, and the deck they become when open. */
		DOOR,
		/** Window panes. */
		GLASS;
	}

	/** A named box of the deck. */
	public record Part(String name, Kind kind, AABB box) {}

	/** One station of the hull profile: where along the length it stands, and the half-beam there. */
	public record Section(double z, double halfBeam) {}

	/**
	 * Where a body takes a station aboard.
	 *
	 * @param radius how close one must stand to take a station
	 */
	public record Stations(
		Vec3 helm, Vec3 chart, @Nullable Vec3 gunnery, @Nullable Vec3 sonar, double radius
	) {}

	/**
	 * A gun turret: the bone that turns, where it pivots, and its barrels.
	 *
	 * @param barrelX the x offsets of the barrels
	 */
	public record Turret(
		String bone, Vec3 pivot, double gunAxisHeight, double gunAxisForward,
		List<Double> barrelX, double barrelLength
	) {
		/** The point the guns elevate about. */
		public Vec3 trunnion() {
			// The trunnion is offset from the pivot up by gunAxisHeight and forward in +z by
			// gunAxisForward. It does not follow the turret's turn.
			return pivot.add(0.0, gunAxisHeight, gunAxisForward);
		}
	}

	/** A launch hatch of the dreadnought's battery. */
	public record Hatch(String bone, Vec3 hinge, double x0, double size) {}

	/**
	 * A door, as a part that turns about a hinge fixed to the hull.
	 *
	 * @param bone the model bone that moves with this door
	 * @param openAngle the rotation about {@code x}, in radians, when fully open
	 */
	public record MovingDoor(String bone, Vec3 hinge, double openAngle) {}

	/** The single screw, in the vessel's frame. */
	public record Screw(Vec3 hub, double radius) {}

	/**
	 * Both layouts are built when the class loads, so a cut that misses makes the class fail to
	 * load.
	 */
	public static final VesselLayout LEVIATHAN = leviathan();
	public static final VesselLayout DREADNOUGHT = dreadnought();

	/**
	 * Types are matched by id. Any other id throws, so each new vessel type needs a layout here.
	 */
	public static VesselLayout of(VesselType type) {
		return switch (type.id()) {
			case "leviathan" -> LEVIATHAN;
			case "dreadnought" -> DREADNOUGHT;
			default -> throw new IllegalArgumentException("no layout for vessel type " + type.id());
		};
	}

	/** Every part's box, as it is with the doors shut. */
	public List<AABB> deck() {
		return parts.stream().map(Part::box).toList();
	}

	/* ------------------------------------------------------------------ model */

	/** The half-beam of the hull at {@code z}, linear between sections. */
	public double halfBeamAt(double z) {
		return halfBeam(hull, z);
	}

	/**
	 * The hull as boxes {@code depth} high, centred on {@code y = 0}: one slab
	 * per metre of length or so, each as wide as the hull at its middle.
	 */
	public List<AABB> hullVolume(double depth) {
		double first = hull.getFirst().z();
		double last = hull.getLast().z();
		// Each slab is at most one metre long, and there is at least one slab even for a
		// zero-length profile. Over z -24 to 24 there are 48 slabs of exactly 1.0.
		int slabs = Math.max(1, (int) Math.ceil(last - first));
		double length = (last - first) / slabs;
		List<AABB> out = new ArrayList<>(slabs);
		for (int i = 0; i < slabs; i++) {
			double z0 = first + i * length;
			double half = halfBeamAt(z0 + length / 2);
			out.add(new AABB(-half, -depth / 2, z0, half, depth / 2, z0 + length));
		}
		return List.copyOf(out);
	}

	/** Whether the doors are shut, moving, or open. */
	public enum DoorState {CLOSED, MOVING, OPEN}

	/**
	 * What you can stand on, with the doors in the given state: while they are
	 * not shut the door parts are left out, and once open the open deck is added.
	 */
	public List<AABB> deck(DoorState state) {
		// With no doors, every state gives the closed deck.
		if (doors.isEmpty() || state == DoorState.CLOSED) return deck();
		List<AABB> out = new ArrayList<>();
		for (Part p : parts) {
			// Door parts are removed while the doors move as well as when they are open, so nobody
			// stands on a panel that is turning.
			if (p.kind() != Kind.DOOR) out.add(p.box());
		}
		if (state == DoorState.OPEN) {
			for (Part p : openDeck) out.add(p.box());
		}
		return List.copyOf(out);
	}

	/* ---------------------------------------------------------------- profile */

	/** The half-beam of a profile at {@code z}, linear between sections and clamped to its ends. */
	static double halfBeam(List<Section> profile, double z) {
		// Beyond either end the half-beam is clamped to the end section, never extrapolated. The
		// sections must be in order of z.
		if (z <= profile.getFirst().z()) return profile.getFirst().halfBeam();
		for (int i = 0; i < profile.size() - 1; i++) {
			Section a = profile.get(i), b = profile.get(i + 1);
			if (z <= b.z()) {
				// Two sections at the same z give a step in the profile. The later half-beam is
				// taken there.
				double t = b.z() == a.z() ? 1.0 : (z - a.z()) / (b.z() - a.z());
				return a.halfBeam() + (b.halfBeam() - a.halfBeam()) * t;
			}
		}
		return profile.getLast().halfBeam();
	}

	/**
	 * Cut a profile between {@code z0} and {@code z1} into slices of at most
	 * {@code slice} length, as {@code {zStart, zEnd, halfBeam}}, each with the
	 * narrower half-beam of its two ends. Slices no wider than {@code 0.05} are
	 * dropped, and a slice as wide as the one before it is merged into it.
	 */
	static List<double[]> slices(List<Section> profile, double z0, double z1, double slice) {
		List<double[]> out = new ArrayList<>();
		// The loop stops EPS short of z1 so that rounding in the sum does not leave a sliver slice
		// at the very end.
		for (double z = z0; z < z1 - EPS; z += slice) {
			double zEnd = Math.min(z1, z + slice);
			// The narrower end is taken so that a slice never pokes outside a tapering hull. Where
			// the hull widens, this slice uses the aft end's half-beam.
			double w = Math.min(halfBeam(profile, z), halfBeam(profile, zEnd));
			if (w <= 0.05) continue;
			double[] last = out.isEmpty() ? null : out.getLast();
			// A slice is merged only when it starts where the last one ended. A slice dropped in
			// between breaks the run.
			if (last != null && Math.abs(last[1] - z) < EPS && Math.abs(last[2] - w) < EPS) {
				last[1] = zEnd;
			} else {
				out.add(new double[]{z, zEnd, w});
			}
		}
		return out;
	}

	/* ---------------------------------------------------------------- carving */

	/** Collects the parts of a layout, cutting openings out of the parts they pass through. */
	static final class Builder {
		private final List<Part> parts = new ArrayList<>();

		void add(String name, Kind kind, double x0, double y0, double z0, double x1, double y1, double z1) {
			parts.add(new Part(name, kind, new AABB(x0, y0, z0, x1, y1, z1)));
		}

		/** both sides of the ship */
		void pair(String name, Kind kind, double x0, double y0, double z0, double x1, double y1, double z1) {
			add(name, kind, x0, y0, z0, x1, y1, z1);
			add(name, kind, -x1, y0, z0, -x0, y1, z1);
		}

		/** The walls between {@code outer} and {@code inner}, one part per face. */
		void shell(String name, AABB outer, AABB inner) {
			AABB[] pieces = minus(outer, inner);
			for (int i = 0; i < pieces.length; i++) {
				if (pieces[i] != null) parts.add(new Part(name + "/" + FACES[i], Kind.SHELL, pieces[i]));
			}
		}

		private static final String[] FACES = {"starboard", "port", "floor", "ceiling", "aft", "fore"};

		/**
		 * Cut {@code hole} out of every part whose name starts with {@code prefix}.
		 * An opening that cuts nothing is an error.
		 */
		void cut(String prefix, double x0, double y0, double z0, double x1, double y1, double z1) {
			AABB hole = new AABB(x0, y0, z0, x1, y1, z1);
			List<Part> next = new ArrayList<>(parts.size() + 8);
			int touched = 0;
			for (Part p : parts) {
				// Only parts that overlap the hole are split. The rest keep their identity, so a
				// later cut or window by a narrower prefix still finds them by name.
				if (p.name().startsWith(prefix) && overlaps(p.box(), hole)) {
					touched++;
					for (AABB piece : minus(p.box(), hole)) {
						if (piece != null) next.add(new Part(p.name(), p.kind(), piece));
					}
				} else {
					next.add(p);
				}
			}
			// A cut that touches nothing means the numbers no longer meet the walls they were
			// meant for, so building the layout fails at class load rather than leaving a wall
			// uncut.
			if (touched == 0) {
				throw new IllegalStateException("the opening " + hole + " cut nothing named " + prefix + "*");
			}
			// Parts is replaced in one step, so a box split by this cut is never tested against
			// the same hole twice.
			parts.clear();
			parts.addAll(next);
		}

		/** A window in a wall: the wall inside the opening is replaced by glass. */
		void window(String wall, String name, double x0, double y0, double z0, double x1, double y1, double z1) {
			AABB hole = new AABB(x0, y0, z0, x1, y1, z1);
			List<AABB> panes = new ArrayList<>();
			for (Part p : parts) {
				// The panes are measured before the cut, because after it the wall inside the hole
				// is gone. Every pane is the wall's part inside the opening, so the glass sits
				// flush in the wall's own thickness.
				if (p.name().startsWith(wall) && overlaps(p.box(), hole)) {
					panes.add(p.box().intersect(hole));
				}
			}
			cut(wall, x0, y0, z0, x1, y1, z1);
			for (AABB pane : panes) parts.add(new Part(name, Kind.GLASS, pane));
		}

		/**
		 * Stairs rising {@code y0 -> y1} from {@code zStart}, one {@link #STEP_RUN}
		 * per step along {@code direction}, with side rails if asked for. Every
		 * step is solid down to {@code y0}.
		 */
		void stairs(String name, double x0, double x1, double y0, double y1,
					double zStart, int direction, boolean rails) {
			int steps = stepCount(y0, y1);
			// The rise is spread evenly over all steps, so no step rises more than STEP_RISE. 3.4
			// over 7 steps is about 0.486 each.
			double rise = (y1 - y0) / steps;
			for (int i = 1; i <= steps; i++) {
				double za = zStart + direction * (i - 1) * STEP_RUN;
				double zb = za + direction * STEP_RUN;
				double top = y0 + rise * i;
				// Min and max keep the box ordered when direction is -1 and the stairs run aft.
				add(name, Kind.STEP, x0, y0, Math.min(za, zb), x1, top, Math.max(za, zb));
				if (rails) {
					add(name + "/side", Kind.RAIL, x0 - RAIL, y0, Math.min(za, zb), x0, top + RAIL_HEIGHT, Math.max(za, zb));
					add(name + "/side", Kind.RAIL, x1, y0, Math.min(za, zb), x1 + RAIL, top + RAIL_HEIGHT, Math.max(za, zb));
				}
			}
		}

		List<Part> build() {
			return List.copyOf(parts);
		}
	}

	/** How many steps of at most {@link #STEP_RISE} climb from {@code y0} to {@code y1}. */
	static int stepCount(double y0, double y1) {
		// EPS is taken off so that a rise that is an exact multiple of STEP_RISE does not gain a
		// step from rounding. 4.0 to 7.4 is 6.8 steps and becomes 7; 0.5 to 4.0 is exactly 7 and
		// stays 7. A zero or negative rise gives zero or fewer steps, and stairs then adds
		// nothing.
		return (int) Math.ceil((y1 - y0) / STEP_RISE - EPS);
	}

	/** The six pieces of {@code a} outside {@code h}, each null when empty. */
	static @Nullable AABB[] minus(AABB a, AABB h) {
		double ix0 = Math.max(a.minX, h.minX), ix1 = Math.min(a.maxX, h.maxX);
		double iy0 = Math.max(a.minY, h.minY), iy1 = Math.min(a.maxY, h.maxY);
		double iz0 = Math.max(a.minZ, h.minZ), iz1 = Math.min(a.maxZ, h.maxZ);
		return new AABB[]{
			box(a.minX, a.minY, a.minZ, ix0, a.maxY, a.maxZ), // starboard
			box(ix1, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ), // port
			box(ix0, a.minY, a.minZ, ix1, iy0, a.maxZ),       // floor
			box(ix0, iy1, a.minZ, ix1, a.maxY, a.maxZ),       // ceiling
			box(ix0, iy0, a.minZ, ix1, iy1, iz0),             // aft
			box(ix0, iy0, iz1, ix1, iy1, a.maxZ),             // fore
		};
	}

	/** Whether two boxes overlap by more than {@link #EPS} on every axis. */
	static boolean overlaps(AABB a, AABB b) {
		return a.minX < b.maxX - EPS && a.maxX > b.minX + EPS
			&& a.minY < b.maxY - EPS && a.maxY > b.minY + EPS
			&& a.minZ < b.maxZ - EPS && a.maxZ > b.minZ + EPS;
	}

	private static @Nullable AABB box(double x0, double y0, double z0, double x1, double y1, double z1) {
		return x1 - x0 > EPS && y1 - y0 > EPS && z1 - z0 > EPS
			? new AABB(x0, y0, z0, x1, y1, z1) : null;
	}

	/* -------------------------------------------------------------- leviathan */

	/**
	 * The Leviathan, {@code z -24 -> 24}: a car deck in the hull, a lounge, an
	 * observation deck and a bridge above it, a bow visor and two ramps. No
	 * turrets and no hatches.
	 */
	private static VesselLayout leviathan() {
		List<Section> hull = List.of(
			new Section(-24, 5.5), new Section(-21, 6.0), new Section(12, 6.0),
			new Section(16, 5.6), new Section(19, 4.8),
			new Section(21, 3.6), new Section(22.8, 2.2), new Section(24, 0.8));

		Builder b = new Builder();

		final double top = 4.0;   // the main deck
		final double car = 0.5;   // the car deck

		double sternx = halfBeam(hull, -24) - WALL;
		double bowx = halfBeam(hull, 19) - WALL;

		// hull: one ring of plating per slice, following the profile
		for (double[] s : slices(hull, -24, 19, PLATE)) {
			double w = s[2];
			b.shell("hull", new AABB(-w, 0, s[0], w, top, s[1]),
				new AABB(-(w - WALL), car, s[0], w - WALL, top - PLATE, s[1]));
		}
		// the stern wall, with the stern ramp's opening cut in it
		b.add("hull/transom", Kind.SHELL, -sternx, car, -24, sternx, top - PLATE, -24 + WALL);
		// The cut reaches past both faces of the transom by EPS or more, so the opening goes right
		// through it and leaves no skin.
		b.cut("hull/transom", -3.4, car, -24.1, 3.4, top - PLATE, -23.6);
		// the bow wall behind the visor, with the bow ramp's opening cut in it
		b.add("hull/bulkhead", Kind.SHELL, -bowx, car, 19 - WALL, bowx, top - PLATE, 19);
		b.cut("hull/bulkhead", -3.0, car, 18.6, 3.0, top - PLATE, 19.1);

		// the opening in the main deck for the stairs down to the car deck
		b.cut("hull/ceiling", -5.15, top - PLATE, -14.75, -3.35, top, -10.55);

		// lounge box
		b.shell("lounge", new AABB(-5.4, top, -15, 5.4, 7.4, 11), new AABB(-5.15, top, -14.75, 5.15, 6.9, 10.75));
		b.cut("lounge", -DOOR_WIDTH / 2, top, 10.6, DOOR_WIDTH / 2, top + DOOR_HEIGHT, 11.1);
		b.cut("lounge", -DOOR_WIDTH / 2, top, -15.1, DOOR_WIDTH / 2, top + DOOR_HEIGHT, -14.6);

		// observation deck
		b.shell("observation", new AABB(-4.6, 7.4, -3, 4.6, 10.0, 5), new AABB(-4.35, 7.4, -2.75, 4.35, 9.5, 4.75));

		// bridge
		b.shell("bridge", new AABB(-4.2, 7.4, 5, 4.2, 10.4, 10.2), new AABB(-3.95, 7.4, 5.25, 3.95, 9.9, 9.95));

		b.cut("observation", -DOOR_WIDTH / 2, 7.4, -3.1, DOOR_WIDTH / 2, 7.4 + DOOR_HEIGHT, -2.6);
		b.cut("observation", -DOOR_WIDTH / 2, 7.4, 4.6, DOOR_WIDTH / 2, 7.4 + DOOR_HEIGHT, 5.4);
		b.cut("bridge", -DOOR_WIDTH / 2, 7.4, 4.6, DOOR_WIDTH / 2, 7.4 + DOOR_HEIGHT, 5.4);

		// lounge windows down both sides
		for (int k = 0; k < 16; k++) {
			// Sixteen 1.2 m panes are centred in 1.625 m bays. Together they span the lounge from
			// -15 to 11.
			double c = -15.0 + 1.625 * (k + 0.5);
			b.window("lounge/port", "glass/lounge", 5.15, 5.1, c - 0.6, 5.4, 6.7, c + 0.6);
			b.window("lounge/starboard", "glass/lounge", -5.4, 5.1, c - 0.6, -5.15, 6.7, c + 0.6);
		}
		// the observation deck is a ring of glass below its roof
		for (int k = 0; k < 6; k++) {
			// The panes step 1.22 m from -2.6. The last ends at 4.6, just inside the observation
			// deck's inner end at 4.75.
			double z0 = -2.6 + 1.22 * k;
			b.window("observation/port", "glass/observation", 4.35, 7.7, z0, 4.6, 9.4, z0 + 1.1);
			b.window("observation/starboard", "glass/observation", -4.6, 7.7, z0, -4.35, 9.4, z0 + 1.1);
		}
		for (double[] x : new double[][]{{0.9, 2.5}, {2.62, 4.2}, {-2.5, -0.9}, {-4.2, -2.62}}) {
			b.window("observation/aft", "glass/observation", x[0], 7.7, -3.0, x[1], 9.4, -2.75);
		}
		// the bridge fore: five panes
		for (int k = 0; k < 5; k++) {
			double x0 = -3.9 + 1.6 * k;
			b.window("bridge/fore", "glass/bridge", x0, 8.4, 9.95, x0 + 1.4, 9.6, 10.2);
		}
		for (double[] z : new double[][]{{5.4, 6.35}, {6.45, 7.4}}) {
			b.window("bridge/port", "glass/bridge", 3.95, 8.4, z[0], 4.2, 9.6, z[1]);
			b.window("bridge/starboard", "glass/bridge", -4.2, 8.4, z[0], -3.95, 9.6, z[1]);
		}

		b.pair("bridge/wing", Kind.SOLID, 4.2, 9.2, 7.6, 6.0, 10.4, 9.6);

		b.add("funnel", Kind.SOLID, -1.6, 7.4, -13.0, 1.6, 12.6, -8.6);
		// the observation stairs end at the lounge's aft wall
		b.stairs("stairs/observation", 1.0, 2.8, top, 7.4, -15.0 - stepCount(top, 7.4) * STEP_RUN, 1, true);
		b.stairs("stairs/car_deck", -5.15, -3.35, car, top, -14.75, 1, false);
		b.add("stairs/car_deck/rail", Kind.RAIL, -3.35, top, -14.75, -3.25, top + RAIL_HEIGHT, -11.15);
		b.pair("observation/rail", Kind.RAIL, 5.3, 7.4, -15.0, 5.4, 7.4 + RAIL_HEIGHT, -3.0);
		b.add("observation/rail", Kind.RAIL, -5.4, 7.4, -15.1, 1.0, 7.4 + RAIL_HEIGHT, -15.0);
		b.add("observation/rail", Kind.RAIL, 2.8, 7.4, -15.1, 5.4, 7.4 + RAIL_HEIGHT, -15.0);
		b.pair("observation/rail", Kind.RAIL, 4.6, 7.4, -3.1, 5.3, 7.4 + RAIL_HEIGHT, -3.0);

		b.add("bridge/helm_console", Kind.FIXTURE, -0.7, 7.4, 9.45, 0.7, 7.4 + 1.0, 9.95);
		b.add("bridge/chart_table", Kind.FIXTURE, 3.2, 7.4, 5.7, 3.95, 7.4 + PLATE * 1.8, 6.7);

		// lounge seats, in rows down both sides
		for (int row = 0; row < 13; row++) {
			double z = -9.0 + 1.5 * row;
			b.pair("lounge/seat", Kind.FIXTURE, 1.3, top, z, 5.15, top + PLATE * 0.9, z + 0.5);
			b.pair("lounge/seat_back", Kind.FIXTURE, 1.3, top, z - 0.12, 5.15, top + PLATE * 2.2, z);
		}

		// the visor and the ramps, as they stand when shut
		for (double[] s : slices(hull, 19, 24, PLATE)) b.add("bow_visor", Kind.DOOR, -s[2], top - PLATE, s[0], s[2], top, s[1]);
		b.add("bow_ramp", Kind.DOOR, -3.0, car, 19, 3.0, top - PLATE, 19.25);
		b.add("stern_ramp", Kind.DOOR, -3.4, car, -24.25, 3.4, top - PLATE, -24.0);

		// each door turns about x at its hinge, by openAngle when fully open
		List<MovingDoor> doors = List.of(
			new MovingDoor("bow_visor", new Vec3(0, top, 19), Math.toRadians(-62)),
			new MovingDoor("bow_ramp", new Vec3(0, car, 19.25), Math.toRadians(90)),
			new MovingDoor("stern_ramp", new Vec3(0, car, -24.0), Math.toRadians(-95)));

		// with the doors open: the bow ramp lies flat, and the stern ramp
		// slopes down at 5 degrees, in steps of one metre
		double sternSlope = Math.tan(Math.toRadians(5));
		List<Part> open = new ArrayList<>();
		open.add(new Part("bow_ramp/open", Kind.DOOR,
			new AABB(-3.0, car, 19.25, 3.0, car + 0.25, 22.25)));
		// The stern ramp's flat reach once it has turned 95 degrees: 3.0 times sin 95, about 2.99
		// m. This caps the last open segment.
		double reach = 3.0 * Math.sin(Math.toRadians(95));
		for (int k = 0; k < 3; k++) {
			double s0 = k, s1 = Math.min(reach, k + 1.0);
			// Each segment's top is taken at its middle along the 5 degree slope, so the steps
			// follow the ramp. The first segment sits about 0.044 below the car deck.
			double topY = car - sternSlope * (s0 + s1) / 2;
			open.add(new Part("stern_ramp/open", Kind.DOOR,
				new AABB(-3.4, topY - 0.25, -24 - s1, 3.4, topY, -24 - s0)));
		}

		return new VesselLayout(hull, b.build(),
			new Stations(new Vec3(0, 7.4, 9.0), new Vec3(2.6, 7.4, 6.2), null, null, STATION_RADIUS),
			List.of(), List.of(), doors, List.copyOf(open),
			new Screw(new Vec3(0, -2.2, -22.3), 1.7));
	}

	/* ----------------------------------------------------------- dreadnought */

	/**
	 * The Dreadnought, {@code z -32 -> 32}: a deck with a CIC and a bridge
	 * tower on it, two turrets, a funnel, a hangar and sixteen VLS hatches.
	 */
	private static VesselLayout dreadnought() {
		List<Section> hull = List.of(
			new Section(-32, 4.5), new Section(-29, 5.0), new Section(14, 5.0),
			new Section(18, 4.4), new Section(22, 3.6),
			new Section(26, 2.6), new Section(29, 1.5), new Section(31, 0.6), new Section(32, 0.2));

		Builder b = new Builder();

		final double top = 4.0;
		final double bridgeFloor = 7.0;

		// the deck, set in from the hull's sides
		List<Section> deckLine = new ArrayList<>();
		// Set in 0.64 from the hull sides, but never narrower than 0.15, so that the bow sections
		// still leave a deck line above the 0.05 drop in slices.
		for (Section s : hull) deckLine.add(new Section(s.z(), Math.max(0.15, s.halfBeam() - 0.64)));
		// The deck stops at 28.2, short of the bow tip.
		for (double[] s : slices(deckLine, -32, 28.2, PLATE)) {
			b.add("hull/deck", Kind.SHELL, -s[2], top - PLATE, s[0], s[2], top, s[1]);
		}

		// CIC: the console room
		b.shell("cic", new AABB(-4.2, top, -4, 4.2, 5.0, 9), new AABB(-3.95, top, -3.75, 3.95, 5.0, 8.75));
		b.shell("cic", new AABB(-4.0, 5.0, -4, 4.0, 6.0, 8.7), new AABB(-3.75, 5.0, -3.75, 3.75, 6.0, 8.45));
		b.shell("cic", new AABB(-3.8, 6.0, -4, 3.8, bridgeFloor, 8.4), new AABB(-3.55, 6.0, -3.75, 3.55, bridgeFloor - PLATE, 8.15));
		b.cut("cic", -DOOR_WIDTH / 2, top, -4.1, DOOR_WIDTH / 2, top + DOOR_HEIGHT, -3.6);
		b.cut("cic", -DOOR_WIDTH / 2, top, 8.0, DOOR_WIDTH / 2, top + DOOR_HEIGHT, 9.1);

		// bridge tower, on the CIC's roof
		b.shell("bridge", new AABB(-3.4, bridgeFloor, -1, 3.4, 8.0, 8), new AABB(-3.1, bridgeFloor, -0.75, 3.1, 8.0, 7.3));
		b.shell("bridge", new AABB(-3.2, 8.0, -1, 3.2, 9.0, 7.5), new AABB(-2.85, 8.0, -0.75, 2.85, 9.0, 6.6));
		b.shell("bridge", new AABB(-3.0, 9.0, -1, 3.0, 9.7, 7.0), new AABB(-2.78, 9.0, -0.75, 2.78, 9.2, 6.46));
		// the opening in the CIC's roof for the stairs up to the bridge
		b.cut("cic", -2.75, bridgeFloor - PLATE, 1.0, -0.95, bridgeFloor, 4.6);

		// bridge glass: to the fore, and down both sides
		for (int k = 0; k < 4; k++) {
			double x0 = -2.7 + 1.39 * k;
			b.window("bridge/fore", "glass/bridge", x0, 8.15, 6.6, x0 + 1.23, 8.85, 7.5);
			double z0 = 1.66 * k;
			b.window("bridge/port", "glass/bridge", 2.85, 8.15, z0, 3.2, 8.85, z0 + 1.5);
			b.window("bridge/starboard", "glass/bridge", -3.2, 8.15, z0, -2.85, 8.85, z0 + 1.5);
		}

		// barbette + two turrets
		b.add("barbette", Kind.SOLID, -2.3, top, 11.5, 2.3, 5.9, 15.7);
		b.add("turret_a", Kind.SOLID, -2.1, top, 19.0, 2.1, top + 1.1, 22.8);
		b.add("turret_a", Kind.SOLID, -1.8, top + 1.1, 19.2, 1.8, top + 1.5, 22.4);
		b.add("turret_a", Kind.SOLID, -1.4, top + 1.5, 19.5, 1.4, top + 1.75, 21.9);
		b.add("turret_a", Kind.SOLID, -1.9, top + 0.2, 22.8, 1.9, top + 1.0, 23.1);
		b.add("turret_b", Kind.SOLID, -2.1, 5.9, 11.6, 2.1, 7.0, 15.4);
		b.add("turret_b", Kind.SOLID, -1.8, 7.0, 11.8, 1.8, 7.4, 15.0);
		b.add("turret_b", Kind.SOLID, -1.4, 7.4, 12.1, 1.4, 7.65, 14.5);
		// This ledge sits 0.2 above the barbette's top of 5.9, in the same way as turret_a's ledge
		// sits 0.2 above the deck.
		b.add("turret_b", Kind.SOLID, -1.9, 6.1000000000000005, 15.4, 1.9, 6.9, 15.7);

		// funnel and hangar
		b.add("stack", Kind.SOLID, -2.6, top, -12, 2.6, 7.6, -9.4);
		b.add("hangar", Kind.SOLID, -3.9, top, -20, 3.9, 6.0, -12);
		b.add("hangar", Kind.SOLID, -3.6, 6.0, -20, 3.6, 8.4, -12);

		// the coaming around the VLS hatches
		b.add("vls/coaming", Kind.SOLID, -2.35, top, -8.9, 2.35, 4.1, -3.9);

		// netting down each flank and across the stern
		b.pair("net", Kind.NET, 4.55, 3.6, -31.5, 5.45, 3.68, -20.2);
		b.add("net", Kind.NET, -4.4, 3.6, -32.5, 4.4, 3.68, -31.8);

		// stairs from the CIC up to the bridge, with rails around the opening
		b.stairs("stairs/bridge", -2.75, -0.95, top, bridgeFloor, 1.0, 1, false);
		b.add("stairs/bridge/rail", Kind.RAIL, -0.95, bridgeFloor, 1.0, -0.85, bridgeFloor + RAIL_HEIGHT, 4.0);
		b.add("stairs/bridge/rail", Kind.RAIL, -2.85, bridgeFloor, 1.0, -2.75, bridgeFloor + RAIL_HEIGHT, 4.0);
		b.add("stairs/bridge/rail", Kind.RAIL, -2.85, bridgeFloor, 0.9, -0.85, bridgeFloor + RAIL_HEIGHT, 1.0);

		b.add("cic/gunnery_console", Kind.FIXTURE, 1.1, top, 6.0, 2.5, top + 1.0, 6.6);
		b.add("cic/sonar_console", Kind.FIXTURE, 1.1, top, 2.0, 2.5, top + 1.0, 2.6);
		b.add("bridge/helm_console", Kind.FIXTURE, -0.8, bridgeFloor, 6.5, 0.8, bridgeFloor + 1.0, 7.3);
		b.add("bridge/chart_table", Kind.FIXTURE, 2.5, bridgeFloor, 2.0, 3.1, bridgeFloor + 1.0, 3.0);

		Stations stations = new Stations(new Vec3(0, bridgeFloor, 6.0), new Vec3(2.0, bridgeFloor, 2.5),
			new Vec3(1.8, top, 5.5), new Vec3(1.8, top, 1.5), STATION_RADIUS);

		// two turrets of three barrels each, across the centreline
		List<Double> bore = List.of(-0.75, 0.0, 0.75);
		List<Turret> turrets = List.of(
			new Turret("turret_a", new Vec3(0, top, 21.0), 0.8, 1.9, bore, 6.5),
			new Turret("turret_b", new Vec3(0, 5.9, 13.6), 0.8, 1.9, bore, 6.5));

		// sixteen hatches, four rows of four
		List<Hatch> hatches = new ArrayList<>();
		int k = 0;
		for (int row = 0; row < 4; row++) {
			double z0 = -8.8 + row * 1.2;
			for (int col = 0; col < 4; col++) {
				double x0 = -2.25 + col * 1.15;
				// Every hatch in a row shares its hinge line; x0 sets where each one lies across
				// that line. Names are zero-padded, from vls_hatch_00 to vls_hatch_15.
				hatches.add(new Hatch(String.format("vls_hatch_%02d", k++), new Vec3(0, top + 0.08, z0), x0, 1.0));
			}
		}

		return new VesselLayout(hull, b.build(), stations, turrets, List.copyOf(hatches),
			List.of(), List.of(), new Screw(new Vec3(0, -2.4, -30), 1.6));
	}
}
