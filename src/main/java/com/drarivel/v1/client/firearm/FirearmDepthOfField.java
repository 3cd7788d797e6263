package com.drarivel.v1.client.firearm;

import com.drarivel.v1.CherryMod;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * The scope's depth of field: a fullscreen pass that blurs a colour texture using depth and scope info textures,
 * drawn into the main target.
 */
public final class FirearmDepthOfField {
	/** The largest blur amount. */
	public static final float MAX_BLUR = 0.012f;

	/**
	 * The uniform names must match the sampler names bound in draw and used in the firearm_dof
	 * shader.
	 */
	public static final BindGroupLayout SAMPLERS = BindGroupLayout.builder()
			.withUniform("DofColour", UniformType.COMBINED_IMAGE_SAMPLER)
			.withUniform("DofDepth", UniformType.COMBINED_IMAGE_SAMPLER)
			.withUniform("DofInfo", UniformType.COMBINED_IMAGE_SAMPLER)
			.build();

	/** Writes only the colour channels; alpha stays put. */
	static final ColorTargetState OVERWRITE_RGB = new ColorTargetState(
			Optional.empty(), GpuFormat.RGBA8_UNORM, 7);

	/**
	 * Registered in a static initializer, so it runs the first time the class loads; init forces
	 * that load at mod init.
	 */
	public static final RenderPipeline PIPELINE = RenderPipelines.register(
			RenderPipeline.builder()
					.withLocation(CherryMod.id("pipeline/firearm_dof"))
					.withVertexShader("core/screenquad")
					.withFragmentShader(CherryMod.id("core/firearm_dof"))
					.withBindGroupLayout(BindGroupLayouts.GLOBALS)
					.withBindGroupLayout(SAMPLERS)
					.withColorTargetState(OVERWRITE_RGB)
					.withDepthStencilState(Optional.empty())
					.withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
					.build());

	private FirearmDepthOfField() {
	}

	/** Touches the pipeline once so the registration runs at mod init, not inside some frame's render pass. */
	public static void init() {
		// The check reads PIPELINE, which is what forces the class to load; the throw is only a
		// guard.
		if (PIPELINE == null) {
			throw new IllegalStateException("the depth-of-field pipeline is missing");
		}
	}

	/** Draws the blur pass into {@code main}'s colour target from {@code colour}, {@code depth} and {@code info}. */
	static void draw(RenderTarget main, GpuTextureView colour, GpuTextureView depth, GpuTextureView info) {
		// The pass has no depth attachment, matching the pipeline's empty depth-stencil state.
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Cherry depth of field", main.getColorTextureView(), Optional.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
			RenderSystem.bindDefaultUniforms(pass);
			// Colour is sampled linearly and clamped to the edge, so blur taps near the border
			// repeat the edge pixel rather than wrap.
			pass.setUniform("DofColour", colour,
					RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
			// Depth and info are read unfiltered.
			pass.setUniform("DofDepth", depth,
					RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
			pass.setUniform("DofInfo", info,
					RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
			// Three vertices and no vertex buffer: the screenquad vertex shader builds a single
			// triangle that covers the screen.
			pass.draw(3, 1, 0, 0);
		}
	}
}
