// Stand-in for Minecraft's MouseHandler: mouse movement gathered between frames turns the player.
package net.minecraft.client;

public class MouseHandler {
	private final Minecraft minecraft;
	private double accumulatedDX;
	private double accumulatedDY;

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void onMove(double dx, double dy) {
		accumulatedDX += dx;
		accumulatedDY += dy;
	}

	/** Turns the player by the movement gathered since the last frame, in pixels. */
	public void handleAccumulatedMovement() {
		if (minecraft.player != null && minecraft.gui.screen() == null) {
			minecraft.player.turn(accumulatedDX, accumulatedDY);
		}
		accumulatedDX = 0;
		accumulatedDY = 0;
	}
}
