package com.drarivel.v1.common.entity.guard;

import java.util.List;

/**
 * Stance thresholds: crossbow beyond {@link #CROSSBOW_RANGE}, halberd closer,
 * shield on emergency. Emergencies: health at or below half with the threat
 * close, a ranged threat facing the guard, a swelling creeper nearby.
 */
public final class GuardRules {
	/** The one number behind the crossbow stance. */
	public static final double CROSSBOW_RANGE = 6.0;
	/** Distance from a creeper the guard keeps clear of. */
	public static final double CREEPER_SAFE = CROSSBOW_RANGE;
	/** Health fraction at or below which a close threat is an emergency. */
	public static final double LOW_HEALTH = 0.5;
	/**
	 * Distance within which low health makes a threat an emergency.
	 */
	public static final double LOW_HEALTH_REACH = 6.0;
	/** Reach within which a ranged threat counts. */
	public static final double RANGED_REACH = 16.0;
	/** How squarely a ranged threat has to face the guard to count. */
	public static final double FACING_COS = 0.866;

	/**
	 * Distance within which a swelling creeper is an emergency.
	 */
	public static final double SWELL_REACH = 5.0;

	/** Distance within which the crossbow goal stops closing in. */
	public static final double CROSSBOW_ATTACK_RADIUS = 15.0;
	/** How long the shield stays up, in ticks. */
	public static final int SHIELD_TICKS = 40;
	/** Ticks before the shield can go up again. */
	public static final int SHIELD_COOLDOWN = 60;

	/**
	 * Defined here; no use of it appears in these rules.
	 */
	public static final int RELAX_TICKS = 60;

	/** {@link #stanceFor} shifts its threshold this much in favour of the
	 * stance already held. */
	public static final double STANCE_HYSTERESIS = 0.5;

	/** How far from the threat the retreat is taken. */
	public static final double RETREAT_TO = 10.0;

	/** Turns, in degrees, tried in order when retreating. */
	public static final List<Double> RETREAT_TURNS = List.of(0.0, 45.0, -45.0, 90.0, -90.0);

	/** Length of one leg toward home. */
	public static final double HOMEWARD_HOP = 16.0;
	/** Turns, in degrees, tried in order when heading home. */
	public static final List<Double> HOMEWARD_TURNS = List.of(0.0, 45.0, -45.0);
	/** Shorter leg tried when the full one ends on a malus block. */
	public static final double HOMEWARD_SHORT_HOP = 8.0;

	private GuardRules() {}

	/**
	 * The point up to {@link #HOMEWARD_HOP} blocks along the line from here to
	 * home, turned by {@code turnDegrees}.
	 */
	public static double[] homewardPoint(double gx, double gz, double hx, double hz, double turnDegrees) {
		return homewardPoint(gx, gz, hx, hz, turnDegrees, HOMEWARD_HOP);
	}

	public static double[] homewardPoint(double gx, double gz, double hx, double hz, double turnDegrees, double hop) {
		double dx = hx - gx;
		double dz = hz - gz;
		double length = Math.sqrt(dx * dx + dz * dz);
		// When the guard is already on home, home itself is returned, which avoids dividing by
		// zero.
		if (length < 1.0e-6) {
			return new double[] {hx, hz};
		}
		// The leg never overshoots home: from 5 blocks away the point is home, turned by the
		// angle.
		double step = Math.min(hop, length);
		dx /= length;
		dz /= length;
		double turn = Math.toRadians(turnDegrees);
		double cos = Math.cos(turn);
		double sin = Math.sin(turn);
		// Rotates the unit vector by the turn. With the guard at (0,0), home at (20,0) and a 0
		// turn, the point is (16,0).
		return new double[] {gx + (dx * cos - dz * sin) * step, gz + (dx * sin + dz * cos) * step};
	}

	/**
	 * The point {@link #RETREAT_TO} blocks from the threat, on the line out
	 * through the guard turned by {@code turnDegrees}.
	 */
	public static double[] retreatPoint(double gx, double gz, double cx, double cz, double turnDegrees) {
		double dx = gx - cx;
		double dz = gz - cz;
		double length = Math.sqrt(dx * dx + dz * dz);
		if (length < 1.0e-6) {
			// When the guard stands on the threat, the retreat picks +x as its direction.
			dx = 1.0;
			dz = 0.0;
		} else {
			dx /= length;
			dz /= length;
		}
		double turn = Math.toRadians(turnDegrees);
		double cos = Math.cos(turn);
		double sin = Math.sin(turn);
		// Measured from the threat, not the guard: with a creeper at (0,0) and the guard at (3,0),
		// a 0 turn gives (10,0).
		return new double[] {cx + (dx * cos - dz * sin) * RETREAT_TO, cz + (dx * sin + dz * cos) * RETREAT_TO};
	}

	/**
	 * A creeper is always met with the crossbow. Otherwise crossbow beyond
	 * {@link #CROSSBOW_RANGE} and halberd inside it, with the edge moved by
	 * {@link #STANCE_HYSTERESIS} in favour of the current stance.
	 */
	public static GuardStance stanceFor(double distance, boolean creeper, GuardStance current) {
		if (creeper) {
			return GuardStance.CROSSBOW;
		}
		double edge = switch (current) {
			// Holding halberd, the guard switches only past 6.5; holding crossbow, only inside
			// 5.5.
			case HALBERD -> CROSSBOW_RANGE + STANCE_HYSTERESIS;
			case CROSSBOW -> CROSSBOW_RANGE - STANCE_HYSTERESIS;
			case RELAXED, SHIELD -> CROSSBOW_RANGE;
		};
		return distance > edge ? GuardStance.CROSSBOW : GuardStance.HALBERD;
	}

	/** Creepers are only shot from beyond {@link #CREEPER_SAFE}. */
	public static boolean mayShoot(double distance, boolean creeper) {
		return !creeper || distance > CREEPER_SAFE;
	}

	/** Any one of the three conditions is an emergency. */
	public static boolean emergency(
		double healthFraction, double distance,
		boolean rangedThreat, double facingCos,
		boolean swellingCreeper
	) {
		// && binds tighter than ||, so each distance limit applies to its own condition.
		return healthFraction <= LOW_HEALTH && distance <= LOW_HEALTH_REACH
			|| rangedThreat && facingCos >= FACING_COS && distance <= RANGED_REACH
			|| swellingCreeper && distance <= SWELL_REACH;
	}
}
