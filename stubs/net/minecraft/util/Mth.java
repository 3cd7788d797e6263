// Stand-in for Minecraft's Mth: only the members Cherry calls, doing plain work.
package net.minecraft.util;

import java.util.UUID;

public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float TWO_PI = (float) (Math.PI * 2.0);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	private Mth() {
	}

	/** A random version-4 UUID drawn from the random source. */
	public static UUID createInsecureUUID(RandomSource random) {
		// Built from four 16-bit nextInt draws, not the two nextLong calls of the public Mth, so a
		// seed gives different UUIDs.
		long most = randomBits(random) & ~0xF000L | 0x4000L;
		long least = randomBits(random) & 0x3FFFFFFFFFFFFFFFL | Long.MIN_VALUE;
		return new UUID(most, least);
	}

	private static long randomBits(RandomSource random) {
		long bits = 0L;
		for (int i = 0; i < 4; i++) {
			bits = bits << 16 | random.nextInt(1 << 16);
		}
		return bits;
	}

	/**
	 * Exact; the public Mth reads sine from a table.
	 */
	public static float sin(double a) {
		return (float) Math.sin(a);
	}

	public static float cos(double a) {
		return (float) Math.cos(a);
	}

	public static int floor(double v) {
		return (int) Math.floor(v);
	}

	public static int clamp(int v, int lo, int hi) {
		return Math.min(Math.max(v, lo), hi);
	}

	public static float clamp(float v, float lo, float hi) {
		return v < lo ? lo : Math.min(v, hi);
	}

	public static double clamp(double v, double lo, double hi) {
		return v < lo ? lo : Math.min(v, hi);
	}

	public static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	public static double lerp(double t, double a, double b) {
		return a + t * (b - a);
	}

	public static float wrapDegrees(float deg) {
		float d = deg % 360.0F;
		if (d >= 180.0F) {
			d -= 360.0F;
		}
		if (d < -180.0F) {
			d += 360.0F;
		}
		return d;
	}

	public static double wrapDegrees(double deg) {
		double d = deg % 360.0;
		if (d >= 180.0) {
			d -= 360.0;
		}
		if (d < -180.0) {
			d += 360.0;
		}
		return d;
	}

	public static float rotLerp(float t, float from, float to) {
		return from + t * wrapDegrees(to - from);
	}
}
