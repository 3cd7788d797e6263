// Stand-in for Minecraft's GameRenderState: what the game renderer took for one frame.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
	public final LevelRenderState levelRenderState = new LevelRenderState();
}
