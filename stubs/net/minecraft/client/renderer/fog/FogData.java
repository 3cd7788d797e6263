// Stand-in for Minecraft's FogData: the fog of one frame, distances in blocks.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

public class FogData {
	public Vector4f color = new Vector4f();
	public float environmentalStart;
	public float environmentalEnd;
	public float renderDistanceStart;
	public float renderDistanceEnd;
	public float skyEnd;
	public float cloudEnd;
}
