// Stand-in for Minecraft's SkyRenderState: the sky of one frame; only the fields Cherry reads or sets.
package net.minecraft.client.renderer.state.level;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public class SkyRenderState {
	public Vector3fc skyColor = new Vector3f();
	public Vector4fc sunriseAndSunsetColor = new Vector4f();
	/** Radians of the sun's and moon's turn across the sky. */
	public float sunAngle;
	public float moonAngle;
	public float starBrightness;
}
