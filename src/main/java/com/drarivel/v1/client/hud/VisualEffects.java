package com.drarivel.v1.client.hud;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.CockpitState;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.common.world.CelestialBody;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Picks at most one full-screen visual effect per client tick, in priority order. */
public final class VisualEffects {
	@Nullable private static Identifier requested;

	private VisualEffects() {}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(VisualEffects::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> requested = null);
	}

	@Nullable
	public static Identifier requested() {
		return requested;
	}

	private static void tick(Minecraft client) {
		// Recomputed every tick, so an effect clears as soon as its condition lapses.
		requested = client.level == null || client.player == null ? null : choose(client);
	}

	@Nullable
	public static Identifier choose(Minecraft client) {
		// Vacuum exposure takes priority over everything else.
		float vacuum = VacuumVision.intensity();
		// Intensity is at least 0.5, so only vacuum_red_2 and vacuum_red_3 can appear.
		if (vacuum > 0f) return CherryMod.id("vacuum_red_" + step(vacuum, 3));

		// Lunaris Prime sky overlay comes next.
		Identifier sky = LunarisSky.choose(client);
		if (sky != null) return sky;

		if (CockpitState.pilotedRocket() == null || client.level == null) return null;
		HudState.Sample s = HudState.sample(client.level.getGameTime(), 0f);
		if (s == null) return null;
		CelestialBody body = CelestialBody.orEarth(client.level);
		boolean burning = s.phase() == RocketPhase.ASCENT || s.phase() == RocketPhase.DESCENT;
		// Atmosphere burn: only between 600 and 1000 altitude, only on bodies with an atmosphere;
		// strongest at 800.
		if (body.atmosphere() && burning && s.altitude() >= 600d && s.altitude() < 1000d) {
			// Peak is 1 at 800 and falls to 0 at 600 and 1000; 700 gives 0.5, which is step 2.
			double peak = 1d - Math.abs(s.altitude() - 800d) / 200d;
			// On Mars only the descent burns, capped at step 2.
			if (body != CelestialBody.MARS) return CherryMod.id("atmosphere_burn_" + step(peak, 3));
			// A Mars ascent in the burn band falls through to the countdown and G-force checks
			// below.
			if (s.phase() == RocketPhase.DESCENT) return CherryMod.id("atmosphere_burn_" + Math.min(2, step(peak, 3)));
		}
		// Late countdown: light tunnel vision.
		if (s.phase() == RocketPhase.COUNTDOWN && s.phaseTicks() > 60d) {
			return CherryMod.id("tunnel_vision_1");
		}
		// Ascent G-force, using vertical speed as the thrust proxy.
		if (s.phase() == RocketPhase.ASCENT) {
			// A vertical speed of 3 or more gives full tunnel vision; speed 0 or below still gives
			// shade 1.
			double g = Math.min(1d, s.verticalSpeed() / 3.0d);
			return CherryMod.id("tunnel_vision_" + step(g, 4));
		}
		return null;
	}

	/** Maps a normalised [0,1] intensity onto 1..shades, rounding up. */
	static int step(double value, int shades) {
		// The lower clamp means any call returns at least shade 1, even for a zero or negative
		// value.
		return Math.clamp((int) Math.ceil(value * shades), 1, shades);
	}
}
