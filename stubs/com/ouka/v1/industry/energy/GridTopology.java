// Stand-in for OUKA's GridTopology: how far a pylon's network reaches.
package com.ouka.v1.industry.energy;

public final class GridTopology {
	/** Blocks from a pylon within which the grid serves a device. */
	public static final int PYLON_REACH = 16;

	private GridTopology() {
	}
}
