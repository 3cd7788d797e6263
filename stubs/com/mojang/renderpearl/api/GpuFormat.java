// Stand-in for the GPU texel format: only the constants Cherry uses.
package com.mojang.renderpearl.api;

public enum GpuFormat {
	RGBA8_UNORM,
	RGBA32_FLOAT
}
