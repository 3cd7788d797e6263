// Stand-in for Minecraft's CameraRenderState: only the fields Cherry reads; the camera as taken for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
	public Quaternionf orientation = new Quaternionf();
	public boolean isFirstPerson;
	/** The field of view the hand is drawn with, in degrees. */
	public float hudFov = 70.0F;
	public float depthFar = 1024.0F;
	public Matrix4f projectionMatrix = new Matrix4f();
	public Matrix4f viewRotationMatrix = new Matrix4f();
}
