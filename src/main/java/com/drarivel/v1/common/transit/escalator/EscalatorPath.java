package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.common.deck.BeltPath;
import com.drarivel.v1.common.deck.DeckShape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The curve an escalator flight travels: a flat landing, a lower arc, a
 * straight incline, an upper arc and a flat landing again, all joined tangent.
 *
 * <p>The path is fully determined by {@code (angle, columns, rise)}; {@link #solve}
 * derives the arc radius and the path length from those three values.
 *
 * <pre>
 *   0 … 0.8          flat lower landing
 *   … + R·θ          lower arc
 *   … + S            straight incline
 *   … + R·θ          upper arc
 *   … + 0.8          flat upper landing
 * </pre>
 *
 * <p>{@code S = (rise - 2R(1-cos θ)) / sin θ}; the radius is solved from the
 * horizontal budget left over after the two landings and the incline.
 */
public record EscalatorPath(int angle, int columns, int rise, double radius, double exitLength) implements BeltPath {

	/** The depth of each flat landing, metres. */
	public static final double FLAT_LENGTH = 0.8;

	/** Inclusive arc radius range the solver accepts. */
	public static final double MIN_RADIUS = 1;
	public static final double MAX_RADIUS = 6;

	/** Horizontal step depth; every riser is this times the angle's tan. */
	public static final double STEP_DEPTH = 0.4;
	/** Tread slab thickness, metres. */
	public static final double TREAD_THICKNESS = 0.0625;
	/** Tread half-width, metres. */
	public static final double HALF_WIDTH = 0.5;

	/** Longest path length accepted, metres. */
	public static final double MAX_LENGTH = 32;

	/** The truss' belly depth below the tread body on inclined paths, metres. */
	public static final double TRUSS_DEPTH_INCLINE = 1;
	/** The truss' belly depth below the tread body on flat paths, metres. */
	public static final double TRUSS_DEPTH_FLAT = 1.0 / 16;
	/** Handrail height above the nosing line, metres. */
	public static final double HANDRAIL_HEIGHT = 0.9;
	/** How far the handrail runs past both ends. */
	public static final double NEWEL_REACH = FLAT_LENGTH;

	/** The balustrade side walls span {@link #BALUSTRADE_INNER} to {@link #BALUSTRADE_OUTER}
	 * sideways and reach {@link #BALUSTRADE_HEIGHT} above the nosing line. */
	public static final double BALUSTRADE_INNER = HALF_WIDTH;
	public static final double BALUSTRADE_OUTER = HALF_WIDTH + 0.0625;
	public static final double BALUSTRADE_HEIGHT = 1.1;

	/** Headroom, metres. */
	public static final double HEADROOM = 2.5;

	/** The solid wall slices are at most this wide, metres. */
	public static final double WALL_SLICE = 0.25;

	/** How far under / over the path {@link #exposedFootprint} reaches, metres. */
	static final double FOOTPRINT_BELOW = 1;
	static final double FOOTPRINT_ABOVE = 2;

	/** Rounding slack on the budget checks. */
	static final double SLACK = 1e-9;

	/** Why a path cannot be built. */
	public enum Reason {
		/** The angle is not 0, 30 or 45. */
		BAD_ANGLE,
		/** Fewer than one column. */
		TOO_SHORT,
		/** The radius the geometry needs is outside {@link #MIN_RADIUS}..{@link #MAX_RADIUS}. */
		RADIUS_OUT_OF_RANGE,
		/** The arcs alone would climb more than the rise. */
		NEGATIVE_STRAIGHT,
		/** The path would be longer than {@link #MAX_LENGTH}. */
		TOO_LONG,
		/** A flat path with a nonzero rise. */
		FLAT_WITH_RISE,
		/** An inclined path without a positive rise. */
		INCLINE_WITHOUT_RISE
	}

	/**
	 * A solve either yields a buildable path or the single reason it was turned down, never both.
	 */
	public sealed interface Result permits Ready, Refused {
	}

	public record Ready(EscalatorPath path) implements Result {
	}

	public record Refused(Reason reason) implements Result {
	}

	/**
	 * Directly constructed paths must still satisfy the basic invariants.
	 */
	public EscalatorPath {
		// The constructor does not check that radius and exitLength agree with the angle, columns
		// and rise; only solve derives them consistently.
		if (angle != 0 && angle != 30 && angle != 45
				|| columns < 1
				|| !Double.isFinite(radius) || !Double.isFinite(exitLength) || !(exitLength > 0)) {
			throw new IllegalArgumentException("not an escalator path: " + angle + "°, " + columns
					+ " columns, rise " + rise + ", R " + radius + ", " + exitLength);
		}
	}

	/** Solves the path for an angle, column count and rise, or says why it cannot be built. */
	public static Result solve(int angle, int columns, int rise) {
		if (angle != 0 && angle != 30 && angle != 45) {
			return new Refused(Reason.BAD_ANGLE);
		}
		if (columns < 1) {
			return new Refused(Reason.TOO_SHORT);
		}
		if (angle == 0) {
			if (rise != 0) {
				return new Refused(Reason.FLAT_WITH_RISE);
			}
			// On a flat path the length is the column count, so this is the only length check it
			// gets.
			if (columns > MAX_LENGTH + SLACK) {
				return new Refused(Reason.TOO_LONG);
			}
			// A flat path has no arcs, so its length equals its column count and its radius is
			// zero.
			return new Ready(new EscalatorPath(0, columns, 0, 0, columns));
		}
		if (rise <= 0) {
			return new Refused(Reason.INCLINE_WITHOUT_RISE);
		}

		// The columns must cover two landings, the incline's horizontal run rise/tan θ, and the
		// two arcs, each of which spans R·(sin θ + (1 − cos θ)/tan θ) = 2R·tan(θ/2) horizontally.
		// Example: 30°, 10 columns, rise 3 gives R = (10 − 1.6 − 5.196) / 0.536 ≈ 5.98, just
		// inside the range.
		double theta = Math.toRadians(angle);
		// horizontal budget: the two landings, the two arcs and the incline fill the columns
		double radius = (columns - 2 * FLAT_LENGTH - rise / Math.tan(theta))
				/ (2 * Math.tan(theta / 2));
		if (radius < MIN_RADIUS - SLACK || radius > MAX_RADIUS + SLACK) {
			return new Refused(Reason.RADIUS_OUT_OF_RANGE);
		}
		double straight = straight(theta, radius, rise);
		if (straight < -SLACK) {
			return new Refused(Reason.NEGATIVE_STRAIGHT);
		}

		// A straight length within SLACK below zero is clamped to zero, so rounding never shortens
		// the path.
		double length = 2 * FLAT_LENGTH + 2 * radius * theta + Math.max(0, straight);
		if (length > MAX_LENGTH + SLACK) {
			return new Refused(Reason.TOO_LONG);
		}
		return new Ready(new EscalatorPath(angle, columns, rise, radius, length));
	}

	private static double straight(double theta, double radius, int rise) {
		return (rise - 2 * radius * (1 - Math.cos(theta))) / Math.sin(theta);
	}

	// --- the whole path, in three integers --------------------------------

	/** {@code angle;columns;rise}. */
	public String spec() {
		return angle + ";" + columns + ";" + rise;
	}

	/** {@link #solve} a spec or fail loudly. */
	public static EscalatorPath parse(String spec) {
		// Inputs with empty fields, such as "30;;2", split to fewer than three parts and are
		// refused here.
		String[] parts = spec.split(";");
		if (parts.length != 3) {
			throw new IllegalArgumentException("not an escalator path spec: " + spec);
		}
		final Result result;
		try {
			result = solve(Integer.parseInt(parts[0].trim()),
					Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		} catch (NumberFormatException bad) {
			throw new IllegalArgumentException("not an escalator path spec: " + spec, bad);
		}
		// Any parse that succeeds goes through solve, so spec() followed by parse() rebuilds the
		// same radius and length.
		if (result instanceof Ready ready) {
			return ready.path();
		}
		throw new IllegalArgumentException("the escalator path " + spec + " cannot be built: "
				+ ((Refused) result).reason());
	}

	// --- derivation -------------------------------------------------------

	public double theta() {
		return Math.toRadians(angle);
	}

	/**
	 * Length of the straight incline between the two arcs; zero for a flat path.
	 */
	public double straightLength() {
		return angle == 0 ? 0 : Math.max(0, straight(theta(), radius, rise));
	}

	@Override
	public double pitch() {
		return STEP_DEPTH / Math.cos(theta());
	}

	/** The rise between two steps — {@code tan θ} of the step depth. */
	public double stepRise() {
		return STEP_DEPTH * Math.tan(theta());
	}

	/** The step body's drop: the riser plus the tread thickness. */
	public double bodyHeight() {
		return stepRise() + TREAD_THICKNESS;
	}

	/** Nosing line to belly line, metres. */
	public double bellyDepth() {
		return bodyHeight() + (angle == 0 ? TRUSS_DEPTH_FLAT : TRUSS_DEPTH_INCLINE);
	}

	/** The nosing position at path length {@code s}; beyond either end the path runs vertically down. */
	@Override
	public Vec3 point(double s) {
		// Past either end the point drops straight down. This keeps point continuous at s = 0 and
		// at s = exitLength, where the nosing is at height rise and z = columns.
		if (s < 0) {
			return new Vec3(0, s, 0);
		}
		if (s > exitLength) {
			return new Vec3(0, rise - (s - exitLength), columns);
		}
		if (angle == 0) {
			return new Vec3(0, 0, s);
		}
		// The segment boundaries are rebuilt on every call. Nothing is cached, because the record
		// fields alone determine them.
		Segments g = segments();
		if (s <= g.s1) {
			return new Vec3(0, 0, s);
		}
		if (s <= g.s2) {
			double phi = (s - g.s1) / radius;
			return new Vec3(0, radius * (1 - Math.cos(phi)), g.s1 + radius * Math.sin(phi));
		}
		if (s <= g.s3) {
			double t = s - g.s2;
			return new Vec3(0, g.y1 + t * g.sin, g.z1 + t * g.cos);
		}
		if (s <= g.s4) {
			// Here a runs from θ back down to 0, measured around the upper arc's centre, so the
			// curve flattens tangent into the upper landing.
			double a = g.theta - (s - g.s3) / radius;
			return new Vec3(0, g.y2 - radius * g.cos + radius * Math.cos(a), g.z2 + radius * g.sin - radius * Math.sin(a));
		}
		// The upper landing starts at z3 and ends at z = columns, which holds because solve chose
		// the radius to fill the columns exactly.
		return new Vec3(0, rise, g.z3 + (s - g.s4));
	}

	/** Unit direction of travel at path length {@code s}. */
	public Vec3 tangent(double s) {
		if (s < 0) {
			return new Vec3(0, 1, 0);
		}
		if (s > exitLength) {
			return new Vec3(0, -1, 0);
		}
		if (angle == 0) {
			return new Vec3(0, 0, 1);
		}
		Segments g = segments();
		double a;
		if (s <= g.s1) {
			a = 0;
		} else if (s <= g.s2) {
			a = (s - g.s1) / radius;
		} else if (s <= g.s3) {
			a = g.theta;
		} else if (s <= g.s4) {
			a = g.theta - (s - g.s3) / radius;
		} else {
			a = 0;
		}
		return new Vec3(0, Math.sin(a), Math.cos(a));
	}

	/** The step body ending at the nosing at path length {@code s} and dropping {@link #bodyHeight} under it. */
	@Override
	public AABB treadBox(double s) {
		Vec3 nosing = point(s);
		return new AABB(-HALF_WIDTH, nosing.y - bodyHeight(), nosing.z - STEP_DEPTH, HALF_WIDTH, nosing.y, nosing.z);
	}

	/** Height of the nosing line at horizontal position {@code z}, clamped to the path. */
	public double nosingLineY(double z) {
		if (angle == 0) {
			return 0;
		}
		Segments g = segments();
		double at = Math.clamp(z, 0, columns);
		if (at <= g.s1) {
			return 0;
		}
		// Unlike point(s), this takes a horizontal z, so each arc is solved as a circle in z
		// instead of by arc length.
		if (at <= g.z1) {
			double dz = at - g.s1;
			// Math.max(0, …) guards against a slightly negative square root from rounding near the
			// arc's end.
			return radius - Math.sqrt(Math.max(0, radius * radius - dz * dz));
		}
		if (at <= g.z2) {
			return g.y1 + (at - g.z1) * g.sin / g.cos;
		}
		if (at <= g.z3) {
			double dz = g.z3 - at;
			return g.y2 - radius * g.cos + Math.sqrt(Math.max(0, radius * radius - dz * dz));
		}
		return rise;
	}

	/** The belly bottom over a horizontal span, taken at its lower end. */
	public double bellyBottom(double zFrom, double zTo) {
		return nosingLineY(Math.min(zFrom, zTo)) - bellyDepth();
	}

	/**
	 * The whole run's envelope, from {@link #FOOTPRINT_BELOW} under the bottom
	 * to {@link #FOOTPRINT_ABOVE} over the top.
	 */
	@Override
	public AABB exposedFootprint() {
		return new AABB(-HALF_WIDTH, -FOOTPRINT_BELOW, 0, HALF_WIDTH, rise + FOOTPRINT_ABOVE, columns);
	}

	/**
	 * The solid side walls and the belly under the steps, as static boxes in
	 * slices of at most {@link #WALL_SLICE}: each slice's walls reach from the
	 * belly bottom to {@link #BALUSTRADE_HEIGHT} above the nosing line, and a
	 * belly box fills the gap under the step bodies where there is one.
	 */
	public List<AABB> staticWallBoxes() {
		List<AABB> boxes = new ArrayList<>();
		// The SLACK stops a count such as 10 / 0.25 from rounding up to an extra, empty slice. The
		// last slice is trimmed to columns.
		int slices = (int) Math.ceil(columns / WALL_SLICE - SLACK);
		for (int i = 0; i < slices; i++) {
			double z0 = i * WALL_SLICE;
			double z1 = Math.min(columns, z0 + WALL_SLICE);
			// The belly bottom is taken at the lower end of each slice. On an upward path this is
			// the slice's lowest point, so the walls reach below the whole slice.
			double bottom = bellyBottom(z0, z1);
			double top = nosingLineY(z1) + BALUSTRADE_HEIGHT;
			boxes.add(new AABB(-BALUSTRADE_OUTER, bottom, z0, -BALUSTRADE_INNER, top, z1));
			boxes.add(new AABB(BALUSTRADE_INNER, bottom, z0, BALUSTRADE_OUTER, top, z1));
			double bellyTop = nosingLineY(z0) - bodyHeight();
			// The belly box is added only when a real gap lies under the step bodies. On flat
			// paths the gap is only TRUSS_DEPTH_FLAT thick, but it still passes this check.
			if (bellyTop - bottom > SLACK) {
				boxes.add(new AABB(-HALF_WIDTH, bottom, z0, HALF_WIDTH, bellyTop, z1));
			}
		}
		return boxes;
	}

	/**
	 * {@link #staticWallBoxes} as a {@link DeckShape}.
	 */
	public DeckShape staticWalls() {
		return DeckShape.of(staticWallBoxes());
	}

	/**
	 * The handrail line at handrail length {@code u}: {@link #HANDRAIL_HEIGHT}
	 * above the path, extended level by {@link #NEWEL_REACH} past each end.
	 */
	public Vec3 handrailPoint(double u) {
		double s = u - NEWEL_REACH;
		Vec3 base;
		// Unlike point(s), the handrail continues level past both ends instead of dropping,
		// forming the newels.
		if (s < 0) {
			base = new Vec3(0, 0, s);
		} else if (s > exitLength) {
			base = new Vec3(0, rise, columns + (s - exitLength));
		} else {
			base = point(s);
		}
		return base.add(0, HANDRAIL_HEIGHT, 0);
	}

	/** The handrail's length, newels included. */
	public double handrailLength() {
		return exitLength + 2 * NEWEL_REACH;
	}

	// ---------------------------------------------------------------------

	private Segments segments() {
		double theta = theta();
		double sin = Math.sin(theta);
		double cos = Math.cos(theta);
		double arc = radius * theta;
		double straight = straightLength();
		double s1 = FLAT_LENGTH;
		double s2 = s1 + arc;
		double s3 = s2 + straight;
		double s4 = s3 + arc;
		// horizontal and vertical positions of the arc/incline joints
		double z1 = s1 + radius * sin;
		// These are the joints where each arc meets the incline: y1 is the lower arc's climb, and
		// z3 is where the upper arc ends.
		double y1 = radius * (1 - cos);
		double z2 = z1 + straight * cos;
		double y2 = y1 + straight * sin;
		double z3 = z2 + radius * sin;
		return new Segments(theta, sin, cos, s1, s2, s3, s4, z1, y1, z2, y2, z3);
	}

	private record Segments(double theta, double sin, double cos,
							double s1, double s2, double s3, double s4,
							double z1, double y1, double z2, double y2, double z3) {
	}
}
