// Stand-in for Mojang's PoseStack: only the members Cherry calls, doing plain work with JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** A stack of poses; the top one is the current transform. */
public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.push(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void pushPose() {
		Pose top = poses.peek();
		poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
	}

	public void popPose() {
		poses.pop();
	}

	public Pose last() {
		return poses.peek();
	}

	public boolean isEmpty() {
		return poses.size() == 1;
	}

	public void translate(double x, double y, double z) {
		poses.peek().pose.translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		Pose top = poses.peek();
		top.pose.scale(x, y, z);
		// Scales the normal by the inverse even when the scale is uniform, where Minecraft changes
		// only its sign.
		if (x != 0 && y != 0 && z != 0) {
			top.normal.scale(1 / x, 1 / y, 1 / z);
		}
	}

	public void rotate(Quaternionfc rotation) {
		Pose top = poses.peek();
		top.pose.rotate(rotation);
		top.normal.rotate(rotation);
	}

	/** Turns by {@code rotation} about the point (x, y, z). */
	public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
		Pose top = poses.peek();
		top.pose.rotateAround(rotation, x, y, z);
		top.normal.rotate(rotation);
	}

	/** One entry: the position matrix and the normal matrix. */
	public static final class Pose {
		private final Matrix4f pose;
		private final Matrix3f normal;

		public Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}

		/** Takes the other pose's matrices. */
		public void set(Pose other) {
			pose.set(other.pose);
			normal.set(other.normal);
		}
	}
}
