// Stand-in for Mojang's VertexConsumer: only the members Cherry calls; what takes the vertices decides what they become.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;
import org.joml.Vector3f;

/** Takes vertices one attribute at a time; each setter returns the consumer for chaining. */
public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int red, int green, int blue, int alpha);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setOverlay(int overlay);

	VertexConsumer setLight(int light);

	VertexConsumer setNormal(float x, float y, float z);

	/** Adds the vertex at (x, y, z) moved by the pose. */
	default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f at = pose.pose().transformPosition(x, y, z, new Vector3f());
		return addVertex(at.x, at.y, at.z);
	}

	/** Sets the colour from packed ARGB. */
	default VertexConsumer setColor(int argb) {
		return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
	}

	/** Sets the normal turned by the pose and normalised. */
	default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f normal = pose.normal().transform(x, y, z, new Vector3f()).normalize();
		return setNormal(normal.x, normal.y, normal.z);
	}

	/** Adds the vertex at (x, y) moved by a 2D GUI pose, at depth 0. */
	default VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
		Vector2f at = pose.transformPosition(x, y, new Vector2f());
		return addVertex(at.x, at.y, 0.0F);
	}
}
