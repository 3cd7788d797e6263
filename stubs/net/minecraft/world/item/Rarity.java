// Stand-in for Minecraft's Rarity: the rarity an item's name is shown with.
package net.minecraft.world.item;

public enum Rarity {
	COMMON,
	UNCOMMON,
	RARE,
	EPIC
}
