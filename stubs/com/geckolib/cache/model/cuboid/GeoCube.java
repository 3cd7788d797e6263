// Stand-in for GeckoLib's GeoCube: a cube's quads, emitted to a vertex consumer.
package com.geckolib.cache.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Vertex positions in model pixels, 16 to a block. */
public record GeoCube(Quad[] quads) {
	public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
		PoseStack.Pose pose = poseStack.last();
		for (Quad quad : quads) {
			for (Vertex vertex : quad.vertices()) {
				buffer.addVertex(pose, vertex.x() / 16f, vertex.y() / 16f, vertex.z() / 16f)
						.setColor(colour)
						.setUv(vertex.u(), vertex.v())
						.setOverlay(packedOverlay)
						.setLight(packedLight)
						.setNormal(pose, quad.normalX(), quad.normalY(), quad.normalZ());
			}
		}
	}

	public record Quad(Vertex[] vertices, float normalX, float normalY, float normalZ) {
	}

	public record Vertex(float x, float y, float z, float u, float v) {
	}
}
