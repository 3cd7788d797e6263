// Stand-in for Minecraft's RenderShape: whether the block model is drawn or a renderer draws the block.
package net.minecraft.world.level.block;

public enum RenderShape {
	INVISIBLE,
	MODEL
}
