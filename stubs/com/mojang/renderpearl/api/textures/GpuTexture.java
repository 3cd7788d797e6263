// Stand-in for a GPU texture: its label, format and size; it holds no pixels.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
	private final String label;
	private final GpuFormat format;
	private final int width;
	private final int height;

	public GpuTexture(String label, GpuFormat format, int width, int height) {
		this.label = label;
		this.format = format;
		this.width = width;
		this.height = height;
	}

	public GpuFormat getFormat() {
		return format;
	}

	@Override
	public String toString() {
		return label + " " + width + "x" + height;
	}

	@Override
	public void close() {
	}
}
