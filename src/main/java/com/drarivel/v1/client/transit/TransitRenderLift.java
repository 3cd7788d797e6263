package com.drarivel.v1.client.transit;

/** A visual vehicle draws this far above its deck's anchor — a hundredth of a block, enough
 * to clear the surface. */
public final class TransitRenderLift {
	/**
	 * The lift of 0.01 is small enough to be invisible yet keeps the vehicle's surface from
	 * coinciding with the deck's.
	 */
	public static final float ENTITY_LIFT = 0.01F;

	private TransitRenderLift() {}
}
