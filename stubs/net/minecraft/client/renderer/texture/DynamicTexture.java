// Stand-in for Minecraft's DynamicTexture: a texture painted from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
	private @Nullable NativeImage pixels;

	/**
	 * Ignores zero, which in Minecraft zero-fills the image.
	 */
	public DynamicTexture(Supplier<String> label, int width, int height, boolean zero) {
		this.pixels = new NativeImage(width, height);
		this.texture = RenderSystem.getDevice().createTexture(label.get(), 5, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
		this.textureView = RenderSystem.getDevice().createTextureView(texture);
	}

	public @Nullable NativeImage getPixels() {
		return pixels;
	}

	/** Sends the pixels to the texture; the stand-in texture holds none, so nothing is sent. */
	public void upload() {
	}

	@Override
	public void close() {
		if (pixels != null) {
			pixels.close();
			pixels = null;
		}
		super.close();
	}
}
