// Stand-in for Mojang's SamplerCache: one sampler per filter, clamped to the edge.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

public class SamplerCache {
	private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

	public GpuSampler getClampToEdge(FilterMode filter) {
		return clampToEdge.computeIfAbsent(filter, mode -> new GpuSampler(mode, true));
	}
}
