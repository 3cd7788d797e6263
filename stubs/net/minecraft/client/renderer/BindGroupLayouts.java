// Stand-in for Minecraft's BindGroupLayouts: only the layouts Cherry uses.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

public final class BindGroupLayouts {
	/** The frame's shared values. */
	public static final BindGroupLayout GLOBALS = BindGroupLayout.builder()
			.withUniform("Globals", UniformType.UNIFORM_BUFFER)
			.build();
	/** The overlay strip sampler. */
	public static final BindGroupLayout SAMPLER1 = BindGroupLayout.builder()
			.withUniform("Sampler1", UniformType.COMBINED_IMAGE_SAMPLER)
			.build();

	private BindGroupLayouts() {
	}
}
