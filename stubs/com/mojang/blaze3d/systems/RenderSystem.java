// Stand-in for Mojang's RenderSystem: only the members Cherry calls; the device draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.joml.Matrix4fStack;

public final class RenderSystem {
	private static final GpuDevice DEVICE = new GpuDevice();
	private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
	private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

	private RenderSystem() {
	}

	public static GpuDevice getDevice() {
		return DEVICE;
	}

	public static SamplerCache getSamplerCache() {
		return SAMPLER_CACHE;
	}

	public static Matrix4fStack getModelViewStack() {
		return MODEL_VIEW_STACK;
	}

	/** The pipeline ready to bind; the stand-in compiles nothing, so it is the pipeline itself. */
	public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
		return pipeline;
	}

	/** Binds the frame's shared uniforms to the pass; the stand-in pass keeps none. */
	public static void bindDefaultUniforms(RenderPass pass) {
	}
}
