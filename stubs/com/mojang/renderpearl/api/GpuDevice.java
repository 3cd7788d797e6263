// Stand-in for the GPU device: makes textures, views and command encoders; nothing reaches a GPU.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class GpuDevice {
	private final CommandEncoder encoder = new CommandEncoder();

	public CommandEncoder createCommandEncoder() {
		return encoder;
	}

	public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers,
			int mipLevels) {
		return new GpuTexture(label, format, width, height);
	}

	public GpuTextureView createTextureView(GpuTexture texture) {
		return new GpuTextureView(texture);
	}
}
