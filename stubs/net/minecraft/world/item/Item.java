// Stand-in for Minecraft's Item: only the members Cherry calls, doing plain work.
package net.minecraft.world.item;

public class Item {
	public Item(Properties properties) {
	}

	public static class Properties {
	}
}
