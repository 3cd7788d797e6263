// Stand-in for Minecraft's GuiElementRenderState: one element queued for drawing the GUI.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jspecify.annotations.Nullable;

public interface GuiElementRenderState {
	void buildVertices(VertexConsumer consumer);

	RenderPipeline pipeline();

	TextureSetup textureSetup();

	@Nullable ScreenRectangle scissorArea();

	@Nullable ScreenRectangle bounds();
}
