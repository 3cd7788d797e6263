package com.drarivel.v1.client.hud;

import com.drarivel.v1.common.entity.FlightModel;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.network.HudSyncPayload;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Client-side HUD state: the latest {@link HudSyncPayload} plus the one before it, interpolated
 * between server updates on the client clock.
 *
 * <p>On top of the interpolation sits a prediction: the pitch/yaw is integrated from the client's
 * own held keys and eased back toward the server's value, so the HUD responds immediately while
 * the server keeps correcting any drift.
 */
public final class HudState {
	@Nullable private static HudSyncPayload previous;
	@Nullable private static HudSyncPayload current;
	private static double predictedPitch;
	private static double predictedYaw;

	private HudState() {}

	public static void accept(HudSyncPayload payload) {
		// A payload for another entity drops the history, so nothing is interpolated across
		// vehicles.
		if (current == null || current.entityId() != payload.entityId()) previous = null;
		else previous = current;
		current = payload;
		// On a fresh history the prediction snaps to the server attitude instead of easing in from
		// a stale value.
		if (previous == null) {
			predictedPitch = payload.attitudePitch();
			predictedYaw = payload.attitudeYaw();
		}
	}

	public static void clear() {
		previous = null;
		current = null;
	}

	public static boolean active() {
		return current != null;
	}

	/** Called once per client tick while piloting: integrates held-key attitude locally. */
	public static void predictAttitude(boolean holdForward, boolean holdBackward, boolean holdLeft, boolean holdRight) {
		// Without a server sample there is nothing to ease toward, so the prediction does not
		// move.
		if (current == null) return;
		// Per-tick attitude change and clamp for the local prediction.
		double rate = FlightModel.RCS_DEG_PER_TICK;
		double max = FlightModel.ATTITUDE_LIMIT_DEG;
		predictedPitch = Mth.clamp(predictedPitch
				+ (holdBackward ? rate : 0d) - (holdForward ? rate : 0d), -max, max);
		predictedYaw = Mth.clamp(predictedYaw
				+ (holdRight ? rate : 0d) - (holdLeft ? rate : 0d), -max, max);
		// Ease the accumulated local prediction toward the server's authoritative values.
		predictedPitch += (current.attitudePitch() - predictedPitch) * 0.2;
		predictedYaw += (current.attitudeYaw() - predictedYaw) * 0.2;
	}

	/** The state interpolated for {@code clientGameTime}, or null when nothing is known yet. */
	@Nullable
	public static Sample sample(long clientGameTime, float partialTick) {
		HudSyncPayload now = current;
		if (now == null) return null;
		HudSyncPayload before = previous != null ? previous : now;
		// The span is at least one tick, so two payloads with the same game time do not divide by
		// zero.
		double span = Math.max(1d, now.gameTime() - before.gameTime());
		// The +1 renders one span behind the newest payload: t = 0 at the newest time minus span,
		// and t = 1 at the newest time.
		double t = ((clientGameTime + partialTick) - now.gameTime()) / span + 1d;
		t = Mth.clamp(t, 0d, 1d);
		// With a single sample there is nothing to blend from, so the newest values are used.
		if (before == now) t = 1d;
		return new Sample(
				RocketPhase.byId(now.phase()),
				now.phaseTicks() + partialTick,
				lerp(t, before.altitude(), now.altitude()),
				lerp(t, before.verticalSpeed(), now.verticalSpeed()),
				now.fuel(),
				predictedPitch,
				predictedYaw,
				lerp(t, before.targetPitch(), now.targetPitch()),
				lerp(t, before.targetYaw(), now.targetYaw()),
				lerp(t, before.quality(), now.quality()),
				now.windowMeanQuality(),
				lerp(t, before.groundAltitude(), now.groundAltitude()));
	}

	private static double lerp(double t, double a, double b) {
		return a + (b - a) * t;
	}

	/** Interpolated flight state. */
	public record Sample(
			RocketPhase phase,
			double phaseTicks,
			double altitude,
			double verticalSpeed,
			int fuel,
			double attitudePitch,
			double attitudeYaw,
			double targetPitch,
			double targetYaw,
			double quality,
			double windowMeanQuality,
			double groundAltitude
	) {
		/** The alignment window: ascent between 300 and 800 altitude. */
		public boolean inAlignmentWindow() {
			return phase == RocketPhase.ASCENT && altitude >= FlightModel.ALIGN_MIN_Y && altitude <= FlightModel.ALIGN_MAX_Y;
		}

		/** Whole seconds left in the 100-tick countdown. */
		public int countdownSeconds() {
			// 20 ticks per second; at phaseTicks 41 that is ceil(59/20) = 3. After tick 100 it
			// shows 0.
			return Math.max(0, (int) Math.ceil((FlightModel.COUNTDOWN_TICKS - phaseTicks) / 20d));
		}
	}
}
