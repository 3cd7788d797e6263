// Stand-in for Minecraft's LevelRenderState: what the level pass took for one frame; only the fields Cherry reads.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
	public final CameraRenderState cameraRenderState = new CameraRenderState();
}
