package com.drarivel.v1.client.hud;

/**
 * Client flag for vacuum exposure. While exposed, a red tint builds every tick until it reaches
 * full strength.
 */
public final class VacuumVision {
	/**
	 * volatile because this can be set off the client thread while tick() reads it on it.
	 */
	private static volatile boolean exposed;
	private static int exposedTicks;

	private VacuumVision() {}

	public static void setExposed(boolean value) {
		exposed = value;
		// Ending exposure resets the build-up, so the next exposure starts from half again.
		if (!value) exposedTicks = 0;
	}

	public static boolean exposed() {
		return exposed;
	}

	/** Called once per client tick; builds the red while exposure holds. */
	public static void tick() {
		if (exposed) exposedTicks++;
	}

	/** Red-tint intensity in [0,1]; starts at half and reaches full after 80 ticks, then holds. */
	public static float intensity() {
		if (!exposed) return 0f;
		// 0.5 + 80/160 = 1 at 80 ticks; the counter keeps rising but the result is capped.
		return Math.min(1f, 0.5f + exposedTicks / 160f);
	}

	public static void reset() {
		exposed = false;
		exposedTicks = 0;
	}
}
