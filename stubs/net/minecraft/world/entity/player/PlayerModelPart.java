// Stand-in for Minecraft's PlayerModelPart: the skin layers a player can show or hide; only those Cherry names.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
	LEFT_SLEEVE,
	RIGHT_SLEEVE
}
