// Stand-in for Minecraft's ModelFeatureRenderer: only the nested type Cherry names.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
	private ModelFeatureRenderer() {
	}

	/** How far a block is broken, with the pose of the cracks drawn over it. */
	public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
	}
}
