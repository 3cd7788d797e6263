// Stand-in for Minecraft's PushReaction: what a piston does to the block.
package net.minecraft.world.level.material;

public enum PushReaction {
	/**
	 * Minecraft also has IGNORE and PUSH_ONLY, which this stub leaves out.
	 */
	NORMAL,
	/** Pops off as an item. */
	DESTROY,
	/** Cannot be moved and stops the piston. */
	BLOCK
}
