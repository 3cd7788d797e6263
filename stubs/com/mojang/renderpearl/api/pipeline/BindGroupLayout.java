// Stand-in for a bind group layout: only the members Cherry uses; the named uniforms, in order.
package com.mojang.renderpearl.api.pipeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record BindGroupLayout(Map<String, UniformType> uniforms) {
	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

		public Builder withUniform(String name, UniformType type) {
			uniforms.put(name, type);
			return this;
		}

		public BindGroupLayout build() {
			return new BindGroupLayout(Collections.unmodifiableMap(new LinkedHashMap<>(uniforms)));
		}
	}
}
