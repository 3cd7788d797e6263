// Stand-in for Minecraft's DeltaTracker: how far the frame is between two game ticks.
package net.minecraft.client;

public class DeltaTracker {
	private float partialTick;

	/** The fraction of a tick since the last game tick; when the game is paused it stands still. */
	public float getGameTimeDeltaPartialTick(boolean runsWhilePaused) {
		// Always 0 here, unlike the game.
		return partialTick;
	}
}
