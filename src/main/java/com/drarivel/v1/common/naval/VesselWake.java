package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.physics.Quat;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The sea-surface wake emitters. Four sources, all cosmetic: <ul>
 *
 * <li><b>Bow waves</b> -- foam at the leading end, pushed outward at the Kelvin wave-front angle
 * ({@link #KELVIN_HALF_ANGLE}), with a density that grows with the Froude number up to a cap.</li>
 *
 * <li><b>Stern churn</b> -- foam behind the stern scaled by throttle, carried along the wash.</li>
 *
 * <li><b>Trailing wake</b> -- still foam behind the trailing end scaled by speed.</li>
 *
 * <li><b>Screw bubbles</b> -- bubbles from the propeller disk when the throttle is above idle,
 * blown along the thrust.</li>
 *
 * </ul>Fractional particle counts are rounded randomly so low rates still emit.
 */
public final class VesselWake {

	/**
	 * The Kelvin wave-front half-angle: sin^-1(1/3) ~ 19.47°.
	 */
	public static final double KELVIN_HALF_ANGLE = Math.asin(1.0 / 3.0);

	/** The horizontal speed under which no bow or trailing wake forms. */
	public static final double MIN_SPEED = 0.4;

	static final double BOW_PER_FROUDE = 1.6;
	static final int BOW_MAX = 4;
	static final double STERN_PER_THROTTLE = 2.0;
	static final double STERN_PER_SPEED = 0.35;
	static final int STERN_MAX = 6;
	static final double BUBBLES_PER_THROTTLE = 5.0;
	static final double BUBBLE_SPEED = 3.0;
	static final double BOW_SET_BACK = 3.0;
	static final double TICK = 0.05;
	private static final double G = 9.81;

	public enum Kind {
		/** Sea foam. */
		FOAM,
		/** A propeller bubble. */
		BUBBLE
	}

	/** Receives the emitted particles. */
	public interface Sink {
		/**
		 * One particle of {@code kind} at the world-space point {@code at}, moving with
		 * {@code surfaceVelocity} per tick.
		 */
		void add(VesselWake.Kind kind, Vec3 at, Vec3 surfaceVelocity);
	}

	private VesselWake() {}

	/** The Froude number of a surface {@code speed} for a hull of {@code length}. */
	public static double froude(double speed, double length) {
		return speed / Math.sqrt(G * length);
	}

	/**
	 * This tick's emissions for one hull, at its waterline; the hull's width at each point comes from
	 * the {@code layout}.
	 */
	public static void emit(VesselType type, VesselLayout layout, Vec3 position, Quat attitude,
			Vec3 velocity, double throttle, RandomSource random, Sink sink) {
		// The waterline is measured up from the hull's bottom, taken as half the depth below the
		// origin.
		double waterline = -type.depth() / 2 + type.draft();
		Vec3 forward = attitude.rotate(new Vec3(0, 0, 1));
		Vec3 horizontal = new Vec3(velocity.x, 0, velocity.z);
		double speed = horizontal.length();
		// The horizontal speed projected on the horizontal heading, so its sign tells running
		// ahead from astern; a heading that is nearly vertical would normalise a near-zero vector.
		double ahead = horizontal.dot(new Vec3(forward.x, 0, forward.z).normalize());
		double half = type.length() / 2;
		// Bow foam needs both the minimum speed and a real ahead or astern component, so pure
		// sideways drift forms no bow wave.
		if (speed > MIN_SPEED && Math.abs(ahead) > 1.0E-6) {
			// Running astern moves the bow foam to the stern end, set back three metres inside the
			// hull.
			double lead = Math.signum(ahead);
			double z = lead * (half - BOW_SET_BACK);
			double x = layout.halfBeamAt(z);
			// The outward speed is speed times tan of the half-angle; at 5 m/s that is about 1.77
			// m/s.
			double outward = speed * Math.tan(KELVIN_HALF_ANGLE);
			// For the ferry at 5 m/s, the Froude number is about 0.23, giving 3.7 expected per
			// side, below the cap of 4.
			double expected = Math.min(
					BOW_MAX, BOW_PER_FROUDE * froude(speed, type.length()) * 10.0);
			for (int side = -1; side <= 1; side += 2) {
				int n = count(expected, random);
				for (int i = 0; i < n; i++) {
					Vec3 local = new Vec3(side * x,
							waterline,
							z + (random.nextDouble() - 0.5) * 2.0);
					Vec3 out = attitude.rotate(new Vec3(side, 0, 0));
					Vec3 flat = new Vec3(out.x, 0, out.z).normalize()
							.scale(outward * (0.85 + 0.3 * random.nextDouble()) * TICK);
					sink.add(Kind.FOAM, position.add(attitude.rotate(local)), flat);
				}
			}
		}
		double push = Math.abs(throttle);
		// The wash runs opposite to the thrust, at half of three times the throttle per second.
		Vec3 wash = forward.scale(-Math.signum(throttle) * push
				* 3.0 * 0.5 * TICK);
		double sternWidth = layout.halfBeamAt(-(half - 1)) * 0.6;
		// Stern churn depends only on throttle, so it appears even with the hull at rest.
		int churn = count(Math.min(STERN_MAX, STERN_PER_THROTTLE * push), random);
		for (int i = 0; i < churn; i++) {
			Vec3 local = new Vec3((random.nextDouble() * 2 - 1) * sternWidth,
					waterline,
					-(half + 1) + (random.nextDouble() - 0.5) * 1.5);
			sink.add(Kind.FOAM, position.add(attitude.rotate(local)), new Vec3(wash.x, 0, wash.z));
		}
		if (speed > MIN_SPEED && Math.abs(ahead) > 1.0E-6) {
			// The trailing foam goes at the end opposite the leading one, still, with no surface
			// velocity.
			double trail = -Math.signum(ahead);
			double width = layout.halfBeamAt(trail * (half - 1)) * 0.6;
			int n = count(Math.min(STERN_MAX, STERN_PER_SPEED * speed), random);
			for (int i = 0; i < n; i++) {
				Vec3 local = new Vec3((random.nextDouble() * 2 - 1) * width,
						waterline,
						trail * (half + 1) + (random.nextDouble() - 0.5) * 1.5);
				sink.add(Kind.FOAM, position.add(attitude.rotate(local)), Vec3.ZERO);
			}
		}
		// Below 0.05 of throttle in either direction no bubbles are emitted.
		if (push > 0.05) {
			VesselLayout.Screw screw = layout.screw();
			int n = count(BUBBLES_PER_THROTTLE * push, random);
			Vec3 stream = forward.scale(-Math.signum(throttle)
					* BUBBLE_SPEED * push * TICK);
			for (int i = 0; i < n; i++) {
				double angle = random.nextDouble() * 2 * Math.PI;
				// The square root spreads points evenly over the disk area rather than bunching
				// them at the hub.
				double r = Math.sqrt(random.nextDouble()) * screw.radius();
				Vec3 local = screw.hub().add(Math.cos(angle) * r, Math.sin(angle) * r, 0);
				sink.add(Kind.BUBBLE, position.add(attitude.rotate(local)), stream);
			}
		}
	}

	/** The whole part of {@code expected}, plus one with the probability of its fraction. */
	static int count(double expected, RandomSource random) {
		// For example, 2.3 gives 2, plus one more 30% of the time; a zero or negative expectation
		// gives none.
		int whole = (int) Math.floor(expected);
		return whole + (random.nextDouble() < expected - whole ? 1 : 0);
	}
}
