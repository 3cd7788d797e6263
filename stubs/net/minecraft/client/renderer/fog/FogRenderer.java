// Stand-in for Minecraft's FogRenderer: works out each frame's fog from the render distance.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
	/** Clear-day fog: pale blue, starting at 90 % of the render distance and ending at it. */
	public FogData setupFog(Camera camera, int renderDistance, DeltaTracker deltaTracker, float partialTick,
			ClientLevel level) {
		float distance = renderDistance * 16.0F;
		FogData fog = new FogData();
		fog.color.set(0.75F, 0.85F, 1.0F, 1.0F);
		fog.environmentalStart = Float.MAX_VALUE;
		fog.environmentalEnd = Float.MAX_VALUE;
		fog.renderDistanceStart = distance * 0.9F;
		fog.renderDistanceEnd = distance;
		fog.skyEnd = distance;
		fog.cloudEnd = distance * 2.0F;
		return fog;
	}
}
