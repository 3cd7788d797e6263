// Stand-in for Minecraft's ItemUseAnimation: the pose an entity takes while using an item.
package net.minecraft.world.item;

public enum ItemUseAnimation {
	/**
	 * Minecraft has more, such as EAT, BLOCK and BOW.
	 */
	NONE,
	SPEAR
}
