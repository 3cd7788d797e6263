package com.drarivel.v1.client.hud;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.CockpitState;
import com.drarivel.v1.client.aircraft.AircraftCockpit;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.world.DustStorms;
import com.drarivel.v1.common.world.MarsDimension;
import com.drarivel.v1.network.DustStormPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Client mirror of the server storm curve (`common.world.DustStorms`). The state arrives via
 * `DustStormPayload`; everything here — the fog, the HUD interference and the blowing dust particles
 * around the player — is derived visuals only.
 */
public final class DustStormClient {
	/** Fog distances the storm blends toward at full intensity. */
	public static final float FOG_END = 8f;
	public static final float FOG_START = 0.5f;
	/** Dust tint used for the fog colour and the HUD interference. */
	public static final int DUST_RGB = 0xB5764A;
	static final int PARTICLE_RGB = 0xF0C8A0;

	private static long start;
	private static long end;

	private DustStormClient() {}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(DustStormClient::tick);
		// Disconnecting resets to a zero-length window, so end <= start and intensity stays 0
		// until the next payload arrives.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> accept(new DustStormPayload(0L, 0L)));
		HudElementRegistry.addLast(CherryMod.id("dust_storm_interference"), DustStormClient::interference);
	}

	public static void accept(DustStormPayload state) {
		start = state.start();
		end = state.end();
	}

	public static double intensity(ClientLevel level, float partial) {
		// An empty or inverted window (end <= start) means no storm; this also covers the reset
		// state sent on disconnect.
		if (level == null || !MarsDimension.isMars(level) || end <= start) return 0d;
		// The partial tick is added to game time so the fog eases between ticks instead of
		// stepping once per tick.
		return DustStorms.intensity(start, end, level.getGameTime() + partial);
	}

	/** Tints the fog toward the dust colour and pulls the environmental, render, sky and cloud fog in. */
	public static void blendFog(ClientLevel level, float partial, FogData fog) {
		double t = intensity(level, partial);
		// With no storm the vanilla fog is left exactly as it was, not even re-lerped.
		if (t <= 0d) return;
		float k = (float) t;
		// Unpacks the 0xRRGGBB tint into 0..1 channels; the fog alpha is kept as it was.
		float r = ((DUST_RGB >> 16) & 0xFF) / 255f;
		float g = ((DUST_RGB >> 8) & 0xFF) / 255f;
		float b = (DUST_RGB & 0xFF) / 255f;
		fog.color.set(Mth.lerp(k, fog.color.x(), r), Mth.lerp(k, fog.color.y(), g), Mth.lerp(k, fog.color.z(), b),
				fog.color.w());
		// At full intensity fog starts at 0.5 blocks and ends at 8; at t = 0.5 a 0..192 fog
		// becomes 0.25..100.
		fog.environmentalStart = Mth.lerp(k, fog.environmentalStart, FOG_START);
		fog.environmentalEnd = Mth.lerp(k, fog.environmentalEnd, FOG_END);
		fog.renderDistanceStart = Mth.lerp(k, fog.renderDistanceStart, FOG_START);
		fog.renderDistanceEnd = Mth.lerp(k, fog.renderDistanceEnd, FOG_END);
		fog.skyEnd = Mth.lerp(k, fog.skyEnd, FOG_END);
		fog.cloudEnd = Mth.lerp(k, fog.cloudEnd, FOG_END);
	}

	private static void tick(Minecraft client) {
		ClientLevel level = client.level;
		if (level == null || client.player == null || client.isPaused()) return;
		double t = intensity(level, 0f);
		if (t <= 0d) return;
		RandomSource random = level.getRandom();
		// Rounds up, so any storm above zero spawns at least one particle; the peak is 18 per
		// tick.
		int particles = (int) Math.ceil(18d * t);
		for (int i = 0; i < particles; i++) {
			double x = client.player.getX() + (random.nextDouble() - 0.5d) * 16d;
			// The -0.6 offset biases the spawn band downward: from 3.6 below the eye to 2.4 above
			// it.
			double y = client.player.getEyeY() + (random.nextDouble() - 0.6d) * 6d;
			double z = client.player.getZ() + (random.nextDouble() - 0.5d) * 16d;
			// 9 is 3 squared, so nothing spawns within 3 blocks of the eye, where particles would
			// fill the view.
			if (client.player.getEyePosition().distanceToSqr(x, y, z) < 9d) continue; // skip the camera
			float scale = 0.4f + random.nextFloat() * 0.4f;
			level.addParticle(new DustParticleOptions(PARTICLE_RGB, scale), x, y, z,
					0.6d + random.nextDouble() * 0.4d, -0.02d, 0.15d);
		}
	}

	/** True when a Cherry HUD is expected on screen: piloting a rocket or aircraft, or holding a firearm. */
	static boolean cherryHudShown(Minecraft client) {
		return CockpitState.pilotedRocket() != null
				|| AircraftCockpit.pilotedAircraft() != null
				|| (client.player != null && client.player.getMainHandItem().getItem() instanceof CherryFirearmItem);
	}

	/** HUD interference during a storm: scanlines, sparse static and the odd dust band. */
	static void interference(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		Minecraft client = Minecraft.getInstance();
		double t = intensity(client.level, deltaTracker.getGameTimeDeltaPartialTick(false));
		if (t <= 0d || !cherryHudShown(client)) return;
		int width = graphics.guiWidth();
		int height = graphics.guiHeight();
		// Reseeded from the clock every frame so the static changes each frame rather than
		// repeating.
		RandomSource random = RandomSource.create(System.nanoTime());
		// Faint horizontal scanlines.
		int lines = (int) (24d * t);
		for (int i = 0; i < lines; i++) {
			int y = random.nextInt(height);
			int x = random.nextInt(width);
			// Math.max keeps the bound at least 1, since nextInt needs a positive bound on narrow
			// screens.
			int w = 8 + random.nextInt(Math.max(1, width / 3));
			// Alpha runs from 40 to 119 at full storm and scales down linearly with intensity.
			int alpha = (int) ((40 + random.nextInt(80)) * t);
			graphics.fill(x, y, Math.min(width, x + w), y + 1,
					(alpha << 24) | (random.nextBoolean() ? 0xFFFFFF : DUST_RGB));
		}
		// Sparse static specks.
		int specks = (int) (220d * t);
		for (int i = 0; i < specks; i++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			graphics.fill(x, y, x + 1, y + 1, ((int) (90d * t) << 24) | 0xFFFFFF);
		}
		// The occasional blown band of dust.
		if (random.nextInt(8) == 0) {
			int y = random.nextInt(height);
			graphics.fill(0, y, width, y + 2 + random.nextInt(4),
					(((int) (70d * t)) << 24) | DUST_RGB);
		}
	}
}
