// Stand-in for Minecraft's MapColor: the colour a block shows on maps, by index (here: declaration order).
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor NONE = new MapColor(0);
	public static final MapColor SNOW = new MapColor(1);
	public static final MapColor METAL = new MapColor(2);
	public static final MapColor STONE = new MapColor(3);
	public static final MapColor COLOR_PINK = new MapColor(4);
	public static final MapColor COLOR_GRAY = new MapColor(5);
	public static final MapColor COLOR_LIGHT_GRAY = new MapColor(6);
	public static final MapColor COLOR_PURPLE = new MapColor(7);
	public static final MapColor COLOR_YELLOW = new MapColor(8);
	public static final MapColor COLOR_BLACK = new MapColor(9);
	public static final MapColor TERRACOTTA_WHITE = new MapColor(10);
	public static final MapColor TERRACOTTA_RED = new MapColor(11);
	public static final MapColor DEEPSLATE = new MapColor(12);
	public static final MapColor WATER = new MapColor(13);

	/** The RGB of each colour above, by id: plain values for what the names say. */
	private static final int[] RGB = {
			0x000000, 0xFFFFFF, 0xC0C0C0, 0x808080, 0xFFC0CB, 0x696969, 0xD3D3D3, 0x800080, 0xFFFF00,
			0x000000, 0xE0D0C0, 0xA0402A, 0x505050, 0x0000FF};

	public final int id;

	private MapColor(int id) {
		this.id = id;
	}

	/** The colour as opaque ARGB, shaded by the brightness. */
	public int calculateARGBColor(Brightness brightness) {
		int rgb = RGB[id];
		int red = (rgb >> 16 & 0xFF) * brightness.modifier / 255;
		int green = (rgb >> 8 & 0xFF) * brightness.modifier / 255;
		int blue = (rgb & 0xFF) * brightness.modifier / 255;
		return 0xFF000000 | red << 16 | green << 8 | blue;
	}

	/** How a map shades a colour; only the unshaded one is used. */
	public enum Brightness {
		/**
		 * Unshaded here is full strength, 255; in Minecraft NORMAL is 220, and HIGH is 255.
		 */
		NORMAL(255);

		/** Out of 255. */
		public final int modifier;

		Brightness(int modifier) {
			this.modifier = modifier;
		}
	}
}
