// Stand-in for Minecraft's RenderPipelines: only the members Cherry uses; registration keeps the pipelines by location.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
	private static final Map<Identifier, RenderPipeline> REGISTERED = new LinkedHashMap<>();

	public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder()
			.withVertexShader("core/entity")
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.buildSnippet();
	public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder()
			.withVertexShader("core/gui")
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.buildSnippet();
	public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(GUI_SNIPPET)
			.withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
			.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
			.build());
	/** Translucent entity models; also what the stand-in's own render types draw with. */
	public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(ENTITY_SNIPPET)
			.withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent"))
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false)
			.build());

	private RenderPipelines() {
	}

	/** Registers the pipeline under its location; a second pipeline at one location is refused. */
	public static RenderPipeline register(RenderPipeline pipeline) {
		if (REGISTERED.putIfAbsent(pipeline.getLocation(), pipeline) != null) {
			throw new IllegalStateException("Duplicate pipeline " + pipeline.getLocation());
		}
		return pipeline;
	}
}
