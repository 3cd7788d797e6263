// Stand-in for a GPU render pass: accepts its commands and draws nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
	public void setPipeline(RenderPipeline pipeline) {
	}

	public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
	}

	public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
	}

	@Override
	public void close() {
	}
}
