// Stand-in for Mojang's TextureTarget: an off-screen render target.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
	public TextureTarget(String label, int width, int height, GpuFormat colourFormat, GpuFormat depthFormat) {
		super(label, width, height, colourFormat, depthFormat);
	}
}
