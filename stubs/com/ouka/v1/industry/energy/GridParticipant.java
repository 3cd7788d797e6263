// Stand-in for OUKA's GridParticipant: a device the grid feeds, by where it is and what it wants.
package com.ouka.v1.industry.energy;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public interface GridParticipant {
	BlockPos gridPos();

	/** The joules wanted this tick; none unless the device says so. */
	default long demand() {
		return 0L;
	}

	/** The joules the grid hands over this tick; dropped unless the device takes them. */
	default void receive(long joules) {
	}

	/** A store the grid may read; none unless the device has one. */
	default @Nullable Storage storage() {
		return null;
	}

	interface Storage {
	}
}
