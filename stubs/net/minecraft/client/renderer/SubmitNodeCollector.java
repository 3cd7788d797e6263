// Stand-in for Minecraft's SubmitNodeCollector: only the members Cherry calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A collector whose submissions can be put in an order bucket; lower orders draw first. */
public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
	OrderedSubmitNodeCollector order(int order);

	/** Writes geometry for one pose into a buffer. */
	@FunctionalInterface
	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer buffer);
	}
}
