// Stand-in for a render pipeline: only the members Cherry uses; the shaders, defines and states as given, compiled by nothing.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A pipeline's settings. A {@link Snippet} is a partial set that builders start from; later settings
 * replace the snippet's, defines and layouts add to them.
 */
public final class RenderPipeline {
	private final Settings settings;

	private RenderPipeline(Settings settings) {
		this.settings = settings;
	}

	public static Builder builder(Snippet... snippets) {
		Builder builder = new Builder();
		for (Snippet snippet : snippets) {
			builder.settings.apply(snippet.settings);
		}
		return builder;
	}

	public @Nullable Identifier getLocation() {
		return settings.location;
	}

	@Override
	public String toString() {
		return String.valueOf(settings.location);
	}

	/** A partial set of settings that builders start from. */
	public static final class Snippet {
		private final Settings settings;

		private Snippet(Settings settings) {
			this.settings = settings;
		}
	}

	public static final class Builder {
		private final Settings settings = new Settings();

		private Builder() {
		}

		public Builder withLocation(Identifier location) {
			settings.location = location;
			return this;
		}

		public Builder withVertexShader(Identifier shader) {
			settings.vertexShader = shader;
			return this;
		}

		/** A shader of the game's own, named by path. */
		public Builder withVertexShader(String path) {
			return withVertexShader(Identifier.withDefaultNamespace(path));
		}

		public Builder withFragmentShader(Identifier shader) {
			settings.fragmentShader = shader;
			return this;
		}

		public Builder withShaderDefine(String flag) {
			settings.defines.put(flag, null);
			return this;
		}

		public Builder withShaderDefine(String name, float value) {
			settings.defines.put(name, value);
			return this;
		}

		public Builder withBindGroupLayout(BindGroupLayout layout) {
			settings.layouts.add(layout);
			return this;
		}

		public Builder withColorTargetState(ColorTargetState state) {
			settings.colorTarget = state;
			return this;
		}

		public Builder withCull(boolean cull) {
			settings.cull = cull;
			return this;
		}

		public Builder withDepthStencilState(Optional<DepthStencilState> state) {
			settings.depthStencil = state;
			return this;
		}

		public Builder withPrimitiveTopology(PrimitiveTopology topology) {
			settings.topology = topology;
			return this;
		}

		public Builder withVertexBinding(int slot, VertexFormat format) {
			settings.vertexBindings.put(slot, format);
			return this;
		}

		public Snippet buildSnippet() {
			Settings copy = new Settings();
			copy.apply(settings);
			return new Snippet(copy);
		}

		public RenderPipeline build() {
			Settings copy = new Settings();
			copy.apply(settings);
			return new RenderPipeline(copy);
		}
	}

	private static final class Settings {
		private @Nullable Identifier location;
		private @Nullable Identifier vertexShader;
		private @Nullable Identifier fragmentShader;
		private final Map<String, @Nullable Float> defines = new LinkedHashMap<>();
		private final List<BindGroupLayout> layouts = new ArrayList<>();
		private @Nullable ColorTargetState colorTarget;
		private @Nullable Boolean cull;
		private @Nullable Optional<DepthStencilState> depthStencil;
		private @Nullable PrimitiveTopology topology;
		private final Map<Integer, VertexFormat> vertexBindings = new LinkedHashMap<>();

		/** Takes the other's settings: set values replace, defines, layouts and bindings add. */
		private void apply(Settings other) {
			if (other.location != null) location = other.location;
			if (other.vertexShader != null) vertexShader = other.vertexShader;
			if (other.fragmentShader != null) fragmentShader = other.fragmentShader;
			defines.putAll(other.defines);
			layouts.addAll(other.layouts);
			if (other.colorTarget != null) colorTarget = other.colorTarget;
			if (other.cull != null) cull = other.cull;
			if (other.depthStencil != null) depthStencil = other.depthStencil;
			if (other.topology != null) topology = other.topology;
			vertexBindings.putAll(other.vertexBindings);
		}
	}
}
