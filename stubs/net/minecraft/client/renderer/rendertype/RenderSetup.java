// Stand-in for Minecraft's RenderSetup: only the members Cherry calls; the settings of a render type, kept as given.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The pipeline, bound textures and flags of a render type. */
public final class RenderSetup {
	private final RenderPipeline pipeline;
	private final Map<String, Identifier> textures;
	private final boolean lightmap;
	private final boolean overlay;
	private final boolean sortOnUpload;
	private final boolean affectsCrumbling;
	private final OutlineProperty outline;

	private RenderSetup(Builder builder) {
		this.pipeline = builder.pipeline;
		this.textures = Collections.unmodifiableMap(new LinkedHashMap<>(builder.textures));
		this.lightmap = builder.lightmap;
		this.overlay = builder.overlay;
		this.sortOnUpload = builder.sortOnUpload;
		this.affectsCrumbling = builder.affectsCrumbling;
		this.outline = builder.outline;
	}

	public static Builder builder(RenderPipeline pipeline) {
		return new Builder(pipeline);
	}

	public RenderPipeline pipeline() {
		return pipeline;
	}

	/** The textures by sampler name. */
	public Map<String, Identifier> textures() {
		return textures;
	}

	public boolean lightmap() {
		return lightmap;
	}

	public boolean overlay() {
		return overlay;
	}

	public boolean sortOnUpload() {
		return sortOnUpload;
	}

	public boolean affectsCrumbling() {
		return affectsCrumbling;
	}

	public OutlineProperty outline() {
		return outline;
	}

	public enum OutlineProperty {
		NONE,
		AFFECTS_OUTLINE
	}

	public static final class Builder {
		private final RenderPipeline pipeline;
		private final Map<String, Identifier> textures = new LinkedHashMap<>();
		private boolean lightmap;
		private boolean overlay;
		private boolean sortOnUpload;
		private boolean affectsCrumbling;
		private OutlineProperty outline = OutlineProperty.NONE;

		private Builder(RenderPipeline pipeline) {
			this.pipeline = pipeline;
		}

		public Builder withTexture(String sampler, Identifier texture) {
			textures.put(sampler, texture);
			return this;
		}

		/** Binds the texture; the stand-in samples nothing, so the sampler is not kept. */
		public Builder withTexture(String sampler, Identifier texture, Supplier<@Nullable GpuSampler> samplerSupplier) {
			textures.put(sampler, texture);
			return this;
		}

		public Builder useLightmap() {
			lightmap = true;
			return this;
		}

		public Builder useOverlay() {
			overlay = true;
			return this;
		}

		public Builder sortOnUpload() {
			sortOnUpload = true;
			return this;
		}

		public Builder affectsCrumbling() {
			affectsCrumbling = true;
			return this;
		}

		public Builder setOutline(OutlineProperty outline) {
			this.outline = outline;
			return this;
		}

		public RenderSetup createRenderSetup() {
			return new RenderSetup(this);
		}
	}
}
