// Stand-in for the GPU sampler: only what Cherry needs; how a texture is filtered when sampled.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter, boolean clampToEdge) {
}
