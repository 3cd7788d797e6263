// Stand-in for Mojang's Window: the game window's size in pixels and in GUI pixels.
package com.mojang.blaze3d.platform;

public class Window {
	private final int width;
	private final int height;
	private final int guiScale;

	public Window(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = guiScale;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getGuiScaledWidth() {
		// Rounds down, where Minecraft rounds the GUI-scaled size up.
		return width / guiScale;
	}

	public int getGuiScaledHeight() {
		return height / guiScale;
	}
}
