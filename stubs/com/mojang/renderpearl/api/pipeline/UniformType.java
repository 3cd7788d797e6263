// Stand-in for the uniform type of a bind group entry: only the constants Cherry uses.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
	COMBINED_IMAGE_SAMPLER,
	UNIFORM_BUFFER
}
