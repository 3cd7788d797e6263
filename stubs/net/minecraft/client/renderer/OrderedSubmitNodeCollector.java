// Stand-in for Minecraft's OrderedSubmitNodeCollector: only the members Cherry calls; what takes the nodes decides what they become.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

/** Takes things to draw later in the frame, each with a copy of the pose it was submitted with. */
public interface OrderedSubmitNodeCollector {
	/** Geometry written by {@code renderer} when the frame is drawn. */
	void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);

	void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
			Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor);
}
