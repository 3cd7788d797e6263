// Stand-in for Minecraft's TickRateManager: whether the game ticks normally or stands frozen.
package net.minecraft.world;

public class TickRateManager {
	private boolean frozen;

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/** True unless the game is frozen. */
	public boolean runsNormally() {
		// Ignores stepping, while Minecraft also runs normally while a frozen game is stepped.
		return !frozen;
	}
}
