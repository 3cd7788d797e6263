// Stand-in for Mojang's RenderTarget: a colour and a depth texture of one size.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

public abstract class RenderTarget {
	private final String label;
	private final GpuFormat colourFormat;
	private final GpuFormat depthFormat;
	public int width;
	public int height;
	private @Nullable GpuTexture colour;
	private @Nullable GpuTexture depth;
	private @Nullable GpuTextureView colourView;
	private @Nullable GpuTextureView depthView;

	protected RenderTarget(String label, int width, int height, GpuFormat colourFormat, GpuFormat depthFormat) {
		this.label = label;
		this.colourFormat = colourFormat;
		this.depthFormat = depthFormat;
		resize(width, height);
	}

	/** Makes new textures of the new size. */
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		if (colour != null) {
			colour.close();
			depth.close();
		}
		colour = new GpuTexture(label + " / Color", colourFormat, width, height);
		depth = new GpuTexture(label + " / Depth", depthFormat, width, height);
		colourView = new GpuTextureView(colour);
		depthView = new GpuTextureView(depth);
	}

	public @Nullable GpuTexture getColorTexture() {
		return colour;
	}

	public @Nullable GpuTexture getDepthTexture() {
		return depth;
	}

	public @Nullable GpuTextureView getColorTextureView() {
		return colourView;
	}

	public @Nullable GpuTextureView getDepthTextureView() {
		return depthView;
	}

	/** Copies the other target's colour; the stand-in textures hold no pixels to copy. */
	public void copyColorFrom(RenderTarget other) {
	}

	/**
	 * Does nothing in this stub, while Minecraft's copies the other target's depth texture into
	 * this one.
	 */
	public void copyDepthFrom(RenderTarget other) {
	}
}
