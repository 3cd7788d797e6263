// Stand-in for Minecraft's InteractionResult: what a use of an item, block or entity came to.
package net.minecraft.world;

public enum InteractionResult {
	/** Used, on either side. */
	SUCCESS,
	/** Used, decided on the server. */
	SUCCESS_SERVER,
	/** Used, without the arm swing. */
	CONSUME,
	/** Refused; nothing else handles the use. */
	FAIL,
	/** Not handled here; the next handler gets the use. */
	PASS,
	/** The item did nothing on the block; the block's own empty-hand use gets a try. */
	TRY_WITH_EMPTY_HAND
}
