package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.common.deck.BeltTreads;

import net.minecraft.world.phys.Vec3;

/**
 * The handrail of one run: a ring of equal segments moving along
 * {@link EscalatorPath#handrailPoint}, of which only those lying entirely on
 * the visible part of the path are shown.
 */
public record EscalatorHandrail(EscalatorPath path, double ring) {

	/** Model length of one rail segment. */
	public static final double NOMINAL_SEGMENT = 0.45;

	public EscalatorHandrail {
		// Written with a negation so a NaN ring is rejected as well.
		if (!(ring >= path.handrailLength())) {
			throw new IllegalArgumentException("the handrail ring " + ring
				+ " is shorter than its visible run " + path.handrailLength());
		}
	}

	/** Uses the belt treads' ring length. */
	public static EscalatorHandrail of(final EscalatorPath path, final BeltTreads treads) {
		return new EscalatorHandrail(path, treads.ring());
	}

	/**
	 * An even number of segments, at least two, sized close to the nominal
	 * segment length.
	 */
	public int segmentCount() {
		// Halving the ring by twice the nominal length and doubling the result keeps the count
		// even; for example a ring of 9.0 gives round(10) times 2, so 20 segments of 0.45.
		return 2 * Math.max(1, (int) Math.round(this.ring / (NOMINAL_SEGMENT * 2.0)));
	}

	public double segmentLength() {
		return this.ring / this.segmentCount();
	}

	/** The along-path coordinate of rail segment {@code index}, wrapped onto the ring. */
	public double position(final int index, final double phase) {
		// Java's remainder keeps the sign of its dividend, so a negative phase gives a negative
		// result, which is shifted back into the range from 0 up to the ring length.
		final double s = (index * this.segmentLength() + phase) % this.ring;
		return s < 0.0 ? s + this.ring : s;
	}

	/** Whether this segment ends within {@code path.handrailLength()}. */
	public boolean visible(final int index, final double phase) {
		// A segment straddling the end of the visible run is hidden whole instead of being
		// clipped.
		return this.position(index, phase) + this.segmentLength() <= this.path.handrailLength();
	}

	public Vec3 point(final double s) {
		return this.path.handrailPoint(s);
	}
}
