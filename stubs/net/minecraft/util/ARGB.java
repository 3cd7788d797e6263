// Stand-in for Minecraft's ARGB: colours packed as alpha, red, green, blue in one int.
package net.minecraft.util;

public final class ARGB {
	private ARGB() {
	}

	/** Each channel 0..255; higher bits of a channel are dropped. */
	public static int color(int alpha, int red, int green, int blue) {
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}
}
