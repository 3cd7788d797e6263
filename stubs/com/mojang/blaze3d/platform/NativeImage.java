// Stand-in for Mojang's NativeImage: a width × height grid of ARGB pixels held in memory.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int[] pixels;

	public NativeImage(int width, int height) {
		this.width = width;
		this.pixels = new int[width * height];
	}

	public void setPixel(int x, int y, int argb) {
		// Has no bounds check, so an x past the width lands in the next row, where Minecraft
		// throws.
		pixels[y * width + x] = argb;
	}

	@Override
	public void close() {
	}
}
