// Stand-in for Minecraft's SkyRenderer: takes the sky from the time of day; it draws nothing.
package net.minecraft.client.renderer;


import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class SkyRenderer {
	private static final int DAY_TICKS = 24000;

	/**
	 * The sun turns once a day from noon at tick 6000, the moon opposite it; the sky is blue by day and
	 * black by night, with stars brightest at midnight.
	 */
	public void extractRenderState(ClientLevel level, float partialTick, Camera camera, SkyRenderState state) {
		float dayFraction = ((level.getGameTime() % DAY_TICKS) + partialTick) / DAY_TICKS;
		state.sunAngle = (dayFraction - 0.25F) * Mth.TWO_PI;
		state.moonAngle = state.sunAngle + Mth.PI;
		float daylight = Math.clamp(Mth.cos(state.sunAngle) * 2.0F + 0.5F, 0.0F, 1.0F);
		state.skyColor = new Vector3f(0.47F, 0.65F, 1.0F).mul(daylight);
		state.starBrightness = (1.0F - daylight) * 0.5F;
		state.sunriseAndSunsetColor = new Vector4f(1.0F, 0.6F, 0.3F, 1.0F - Math.abs(Mth.cos(state.sunAngle)));
	}
}
