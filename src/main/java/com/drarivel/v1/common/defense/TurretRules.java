package com.drarivel.v1.common.defense;

import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.firearm.FirearmType;
import com.drarivel.v1.common.power.PowerRatings;

import org.jspecify.annotations.Nullable;

/**
 * The automatic turret's engagement policy as pure rules: acquisition range, magazine
 * reserve upkeep, and power draw.
 */
public final class TurretRules {
	/** Acquisition reach in metres. */
	public static final double ACQUISITION_METRES = 32.0;

	/** Reserve capacity in magazines. */
	public static final int RESERVE_MAGAZINES = 8;

	private TurretRules() {
	}

	/**
	 * The effective acquisition range: the gun's range, capped at the acquisition reach.
	 */
	public static double acquisitionRange(FirearmType type) {
		// A gun with a shorter range than the reach keeps its own range; for instance, a 20-metre
		// gun scans 20, and a 50-metre gun scans 32.
		return Math.min(ACQUISITION_METRES, type.rangeMetres());
	}

	/** The reserve cap for a gun: a fixed number of its magazines. */
	public static int reserveCap(FirearmType type) {
		// The cap is eight magazines; a 30-round gun caps at 240 rounds.
		return RESERVE_MAGAZINES * type.capacity();
	}

	/** Whether one more magazine's worth of rounds fits in the reserve. */
	public static boolean mayFeed(int reserve, FirearmType type) {
		// Feeding is refused unless a whole magazine fits, so a 30-round gun at 220 reserve stays
		// unfed, since 250 would exceed 240.
		return reserve + type.capacity() <= reserveCap(type);
	}

	/** Whether the settled gun holds no round chambered and is free to load. */
	public static boolean needsReload(FirearmState settled) {
		return !settled.chambered() && settled.busy() == FirearmState.Busy.NONE;
	}

	/** Whether the turret may start a reload now. */
	public static boolean mayReload(int reserve, FirearmType type, FirearmState settled) {
		// A reload needs a whole magazine in reserve, so afterReload never goes negative on a
		// reserve this has allowed.
		return needsReload(settled) && reserve >= type.capacity();
	}

	/** The reserve left after one reload's draw. */
	public static int afterReload(int reserve, FirearmType type) {
		return reserve - type.capacity();
	}

	/**
	 * Clamps a reserve to whole magazines under the cap; partial magazines are floored, and
	 * no gun means no reserve.
	 */
	public static int sanitizeReserve(int reserve, @Nullable FirearmType type) {
		if (type == null) {
			return 0;
		}
		int clamped = Math.max(0, Math.min(reserve, reserveCap(type)));
		// Integer division floors to whole magazines, e.g. 75 rounds on a 30-round gun becomes 60;
		// negative input clamps to 0 first.
		return (clamped / type.capacity()) * type.capacity();
	}

	/** Magazines held in a reserve. */
	public static int magazinesIn(int reserve, FirearmType type) {
		return reserve / type.capacity();
	}

	/**
	 * The power draw for a tick: none without a target, a small draw while holding, a larger
	 * one while engaging.
	 */
	public static long draw(boolean hasTarget, boolean engaging) {
		if (!hasTarget) {
			return 0;
		}
		// Draw is per tick while a target is held, twenty times larger when engaging.
		return engaging ? PowerRatings.TURRET_FIRE : PowerRatings.TURRET_TRACK;
	}

	/** Whether the turret has a gun and is fed. */
	public static boolean armed(boolean hasGun, boolean fed) {
		return hasGun && fed;
	}
}
