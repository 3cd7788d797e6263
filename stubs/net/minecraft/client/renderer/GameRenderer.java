// Stand-in for Minecraft's GameRenderer: the camera, the frame's render state and the main target; it draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;

/**
 * Unlike Minecraft's, this never renders or resizes; the target keeps its constructor size.
 */
public class GameRenderer {
	private final Camera mainCamera = new Camera();
	private final GameRenderState gameRenderState = new GameRenderState();
	private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
	private final RenderTarget mainRenderTarget;

	public GameRenderer(int width, int height) {
		this.mainRenderTarget = new TextureTarget("Main", width, height, GpuFormat.RGBA8_UNORM, GpuFormat.RGBA32_FLOAT);
	}

	public Camera mainCamera() {
		return mainCamera;
	}

	public GameRenderState gameRenderState() {
		return gameRenderState;
	}

	public FeatureRenderDispatcher featureRenderDispatcher() {
		return featureRenderDispatcher;
	}

	public RenderTarget mainRenderTarget() {
		return mainRenderTarget;
	}
}
