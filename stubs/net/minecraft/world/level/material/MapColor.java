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

	public final int id;

	private MapColor(int id) {
		this.id = id;
	}
}
