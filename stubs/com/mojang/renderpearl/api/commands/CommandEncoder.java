// Stand-in for the GPU command encoder: opens render passes and writes textures; nothing reaches a GPU.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.joml.Vector4fc;

public class CommandEncoder {
	public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, Optional<Vector4fc> clearColour) {
		return new RenderPass();
	}

	public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colour, Optional<Vector4fc> clearColour,
			GpuTextureView depth, OptionalDouble clearDepth) {
		return new RenderPass();
	}

	public void writeToTexture(GpuTexture texture, ByteBuffer data, int mipLevel, int depthOrLayer, int x, int y,
			int width, int height) {
	}
}
