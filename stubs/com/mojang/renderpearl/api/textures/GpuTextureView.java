// Stand-in for a view of a GPU texture: which texture a pass samples or draws into.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
}
