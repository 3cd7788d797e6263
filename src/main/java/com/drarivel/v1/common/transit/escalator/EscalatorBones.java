package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.common.deck.BeltTreads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Pure geometry → bone placements for an escalator's animated parts, computed
 * from the same {@link EscalatorPath} the motion code uses.
 */
public final class EscalatorBones {

	/** Reference tread instances. */
	public static final int TREADS = 96;

	/** Reference handrail instances per side. */
	public static final int RAILS = 80;

	/** Reference truss segments. */
	public static final int SEGMENTS = 64;

	/** Reference support legs. */
	public static final int LEGS = 40;

	/** Length of one truss segment. */
	public static final double SEGMENT = 0.5;

	/** Body height of the reference tread model. */
	public static final double MODEL_BODY = EscalatorPath.STEP_DEPTH * Math.tan(Math.toRadians(45.0)) + EscalatorPath.TREAD_THICKNESS;

	private EscalatorBones() {}

	/**
	 * One bone to place: a pivot, pitch and Y/Z scale, or hidden.
	 */
	public record Placement(String bone, @org.jspecify.annotations.Nullable Vec3 pivot,
							double pitch, double scaleY, double scaleZ, boolean hidden) {

		static Placement hidden(final String bone) {
			return new Placement(bone, null, 0.0, 1.0, 1.0, true);
		}
	}

	/**
	 * The whole escalator rig for one frame: treads, rails, truss segments,
	 * both newels and the legs, in that order.
	 *
	 * @param tops       the floor top per leg column
	 */
	public static List<Placement> pose(final EscalatorPath path, final BeltTreads treads,
									   final EscalatorHandrail handrail, final double handrailPhase,
									   final List<Double> tops) {
		// Capacity covers every placement pose emits: 96 treads, 80 rails per side, 4 parts per
		// truss segment, 2 newels and 40 legs, 498 in all.
		final List<Placement> out = new ArrayList<>(TREADS + 2 * RAILS + SEGMENTS * 4 + 2 + LEGS);
		// The handrail phase doubles as the tread buffer travel, so treads and rails move in step.
		out.addAll(treads(path, treads, handrailPhase));
		out.addAll(rails(handrail, handrailPhase));
		out.addAll(segments(path));
		out.add(new Placement("newel_lower", Vec3.ZERO, 0.0, 1.0, 1.0, false));
		out.add(new Placement("newel_upper",
			new Vec3(0, path.rise(), path.columns()), 0.0, 1.0, 1.0, false));
		out.addAll(legs(path, tops));
		return out;
	}

	/**
	 * Places one reference tread instance on each exposed tread of the belt,
	 * in belt order; unused instances are hidden.
	 */
	public static List<Placement> treads(final EscalatorPath path, final BeltTreads treads,
										 final double bufferTravel) {
		final List<Placement> out = new ArrayList<>(TREADS);
		// Stretch the tread model vertically to the path's body height.
		final double scaleY = path.bodyHeight() / MODEL_BODY;
		// Slots past the first 96 exposed treads are dropped, so a belt with more exposed treads
		// shows only the first 96 in belt order.
		for (int slot = 0; slot < treads.count() && out.size() < TREADS; slot++) {
			if (treads.exposedBox(slot, bufferTravel) == null) {
				continue;
			}
			out.add(new Placement(name("tread_", out.size()),
				treads.carryPoint(slot, bufferTravel), 0.0, scaleY, 1.0, false));
		}
		// Padding keeps the list at exactly TREADS entries, so every tread bone gets a placement
		// each frame, either posed or hidden.
		while (out.size() < TREADS) {
			out.add(Placement.hidden(name("tread_", out.size())));
		}
		return out;
	}

	/**
	 * Places the visible handrail segments as chords of the handrail curve.
	 * Even and odd segments fill alternating instance slots; the right rail
	 * mirrors the left.
	 */
	public static List<Placement> rails(final EscalatorHandrail handrail, final double phase) {
		final Placement[] left = new Placement[RAILS];
		// Even handrail segments fill even slots (0, 2, 4...) and odd segments fill odd slots, so
		// each parity has only RAILS / 2 instances.
		final int[] next = {0, 1};
		final double length = handrail.segmentLength();
		for (int i = 0; i < handrail.segmentCount(); i++) {
			if (!handrail.visible(i, phase)) {
				continue;
			}
			final int lane = i & 1;
			// Once a lane runs out of slots, further segments of that parity are left undrawn.
			if (next[lane] >= RAILS) {
				continue;
			}
			final double u = handrail.position(i, phase);
			final Vec3 from = handrail.point(u);
			// The chord spans one ring segment, so its length is scaled against the model's
			// nominal 0.45.
			final Vec3 to = handrail.point(u + length);
			left[next[lane]] = chord(name("rail_l_", next[lane]), from, to,
				EscalatorHandrail.NOMINAL_SEGMENT, 1.0);
			next[lane] += 2;
		}
		final List<Placement> out = new ArrayList<>(2 * RAILS);
		for (int k = 0; k < RAILS; k++) {
			out.add(left[k] == null ? Placement.hidden(name("rail_l_", k)) : left[k]);
		}
		for (int k = 0; k < RAILS; k++) {
			// The right rail reuses the left rail's pivot, pitch and scales unchanged, and only
			// the bone name differs.
			out.add(left[k] == null ? Placement.hidden(name("rail_r_", k))
				: new Placement(name("rail_r_", k), left[k].pivot(), left[k].pitch(),
				left[k].scaleY(), left[k].scaleZ(), false));
		}
		return out;
	}

	/**
	 * Places the four truss parts (span, truss, both glass panels) of every
	 * segment along the path up to its exit length; segments past the end
	 * are hidden.
	 */
	public static List<Placement> segments(final EscalatorPath path) {
		final List<Placement> out = new ArrayList<>(SEGMENTS * 4);
		final double exitLength = path.exitLength();
		for (int i = 0; i < SEGMENTS; i++) {
			final double s0 = i * SEGMENT;
			// The epsilon keeps a segment that starts within rounding of the exit from being drawn
			// with near-zero length.
			if (s0 >= exitLength - 1.0e-9) {
				out.add(Placement.hidden(name("span_", i)));
				out.add(Placement.hidden(name("truss_", i)));
				out.add(Placement.hidden(name("glass_l_", i)));
				out.add(Placement.hidden(name("glass_r_", i)));
				continue;
			}
			final Vec3 from = path.point(s0);
			// The last segment is clipped at the exit length, so it can be shorter than SEGMENT
			// and the shear scales it to fit.
			final Vec3 to = path.point(Math.min(exitLength, s0 + SEGMENT));
			final double[] m = shear(to.y - from.y, to.z - from.z);
			out.add(new Placement(name("span_", i), from, m[0], m[1], m[2], false));
			// Truss and glass have no pivot of their own and take only the child pitch, which
			// undoes the rest of the span rotation.
			out.add(new Placement(name("truss_", i), null, m[3],
				path.bellyDepth(), 1.0, false));
			out.add(new Placement(name("glass_l_", i), null, m[3], 1.0, 1.0, false));
			out.add(new Placement(name("glass_r_", i), null, m[3], 1.0, 1.0, false));
		}
		return out;
	}

	/**
	 * Decomposes the 2×2 map that takes a {@link #SEGMENT}-long segment onto
	 * the chord {@code (dY, dZ)} into rotation, scale, rotation.
	 *
	 * @return {@code {pitch, scaleY, scaleZ, childPitch}}
	 */
	public static double[] shear(final double dY, final double dZ) {
		final double sx = 1.0;
		// The Y component is negated to match the sign convention of the model's pitch.
		final double sy = -dY / SEGMENT;
		final double sz = dZ / SEGMENT;
		final double k = (sx + sz) / 2.0;
		final double k2 = (sx - sz) / 2.0;
		final double p = (sy + 0.0) / 2.0;
		final double p2 = (0.0 - sy) / 2.0;
		// Singular values of the 2x2 map: a flat full segment (dY 0, dZ 0.5) gives plus 1, minus
		// 0, so scaleY = scaleZ = 1 and both pitches are 0.
		final double plus = Math.hypot(k, p2);
		final double minus = Math.hypot(k2, p);
		final double yMinus = Math.atan2(p, k2);
		final double yPlus = Math.atan2(p2, k);
		return new double[]{(yPlus + yMinus) / 2.0, plus + minus, plus - minus, (yPlus - yMinus) / 2.0};
	}

	/**
	 * One leg per column, reaching from under the truss belly down to the
	 * floor top sampled for that column; legs with no reach are hidden.
	 */
	public static List<Placement> legs(final EscalatorPath path, final List<Double> tops) {
		final List<Placement> out = new ArrayList<>(LEGS);
		for (int i = 0; i < LEGS; i++) {
			// Columns are numbered from 1, and each leg stands at the middle of its column (Z =
			// column - 0.5).
			final int column = i + 1;
			if (column > path.columns() || i >= tops.size()) {
				out.add(Placement.hidden(name("leg_", i)));
				continue;
			}
			final double topY = path.nosingLineY(column - 0.5) - path.bellyDepth();
			final double length = topY - tops.get(i);
			// The negated comparison also hides legs whose length is NaN.
			if (!(length > 1.0e-6)) {
				out.add(Placement.hidden(name("leg_", i)));
				continue;
			}
			out.add(new Placement(name("leg_", i), new Vec3(0.0, topY, column - 0.5),
				0.0, length, 1.0, false));
		}
		return out;
	}

	/**
	 * Places a Z-axis bone as the chord {@code from → to}.
	 *
	 * @param nominal the bone's model length along Z
	 * @param depth   extra Y scale
	 */
	static Placement chord(final String bone, final Vec3 from, final Vec3 to,
						   final double nominal, final double depth) {
		final double dy = to.y - from.y;
		final double dz = to.z - from.z;
		// Pitch is measured from the Z axis, and the Y scale shrinks by cos(pitch) so a sloped
		// bone keeps its vertical depth.
		final double pitch = Math.atan2(dy, dz);
		return new Placement(bone, from, pitch, depth * Math.cos(pitch),
			Math.sqrt(dy * dy + dz * dz) / nominal, false);
	}

	static String name(final String prefix, final int index) {
		// Indices under 10 get a leading zero, as in "tread_07", while 100 and above come out as
		// three digits.
		return index < 10 ? prefix + "0" + index : prefix + index;
	}
}
