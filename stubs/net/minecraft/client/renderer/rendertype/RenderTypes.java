// Stand-in for Minecraft's RenderTypes: only the factories Cherry calls; one cached type per kind and texture.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RenderTypes {
	private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

	private RenderTypes() {
	}

	public static RenderType entityTranslucent(Identifier texture) {
		return textured("entity_translucent", texture);
	}

	public static RenderType entityTranslucentEmissive(Identifier texture) {
		return textured("entity_translucent_emissive", texture);
	}

	public static RenderType textSeeThrough(Identifier texture) {
		return textured("text_see_through", texture);
	}

	/** Colour-only quads with additive blending. */
	public static RenderType lightning() {
		return textured("lightning", null);
	}

	private static RenderType textured(String name, @Nullable Identifier texture) {
		return CACHE.computeIfAbsent(name + '|' + texture, key -> {
			// All types here share one pipeline and never sort on upload, unlike Minecraft, where
			// each kind has its own pipeline.
			RenderSetup.Builder setup = RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT);
			if (texture != null) {
				setup.withTexture("Sampler0", texture).useLightmap().useOverlay();
			}
			return RenderType.create(name, setup.createRenderSetup());
		});
	}
}
