// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions that go to the server.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
	private final BiConsumer<Integer, Integer> buttonClicks;

	/** {@code buttonClicks} takes (container id, button id) on the server side. */
	public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClicks) {
		this.buttonClicks = buttonClicks;
	}

	/** Tells the server a button of the open menu was clicked. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		// Runs the server's handler at once, not by packet.
		buttonClicks.accept(containerId, buttonId);
	}
}
