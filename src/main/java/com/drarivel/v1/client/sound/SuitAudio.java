/*
 * Drives the helmet audio heard on airless bodies from the end of each client tick, keeping all
 * its state in static fields that reset on disconnect or whenever there is no player or level.
 * Each tick it replaces the breath loop when AircraftSounds.sounding says it has gone quiet, plays
 * a footstep vibration for each LUNAR_STRIDE of ground distance, and counts down to the next radio
 * static. BreathLoop stops itself once its conditions fail, and the next tick with the helmet on
 * starts a fresh one.
 */
package com.drarivel.v1.client.sound;

import com.drarivel.v1.client.hud.VacuumVision;
import com.drarivel.v1.common.item.PressureSuit;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.world.CelestialBody;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.jspecify.annotations.Nullable;

/**
 * The pressure suit's audio on airless bodies: a breathing loop while the
 * helmet is worn, footstep vibrations and occasional radio static, all played
 * without attenuation as if inside the helmet.
 */
public final class SuitAudio {
	/** Distance walked, in {@code moveDist} units, between footstep vibrations. */
	static final float LUNAR_STRIDE = 1.4F;

	/**
	 * The current breath voice; null until the helmet first goes on, and set back to null by reset
	 * without stopping the sound.
	 */
	private static @Nullable BreathLoop breath;

	/**
	 * The player's moveDist at the last footstep, kept level with moveDist while not walking so
	 * that only ground travel counts toward a stride.
	 */
	private static float lastStepAt;

	/**
	 * Ticks left before the next radio static; 160 is the first delay after the helmet goes on.
	 */
	private static int radioCooldown = 160;

	private SuitAudio() {
	}

	/** Whether the breath loop is currently playing. */
	public static boolean breathing() {
		return breath != null && !breath.isStopped()
			&& net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(breath);
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(SuitAudio::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
	}

	private static void reset() {
		breath = null;
		lastStepAt = 0.0F;
		radioCooldown = 160;
	}

	private static void tick(final Minecraft minecraft) {
		final LocalPlayer player = minecraft.player;
		if (player == null || minecraft.level == null) {
			reset();
			return;
		}
		// Returning early while paused leaves the stride and cooldown counters untouched.
		if (minecraft.isPaused()) {
			return;
		}
		final boolean airless = CelestialBody.airless(minecraft.level);
		final boolean helmet = airless && player.isAlive() && !player.isSpectator()
			&& PressureSuit.isWearingHelmet(player);
		final long now = minecraft.level.getGameTime();
		// Restart the breath loop whenever it is no longer sounding.
		if (helmet && (breath == null
				|| !AircraftSounds.sounding(breath, breath.bornAt,
					minecraft.getSoundManager(), now))) {
			// The old voice is stopped before it is replaced, so two breath loops never overlap.
			if (breath != null) {
				minecraft.getSoundManager().stop(breath);
			}
			breath = new BreathLoop(player, now);
			minecraft.getSoundManager().play(breath);
		}
		// Resync if the walked distance went backwards.
		if (player.moveDist < lastStepAt) {
			lastStepAt = player.moveDist;
		}
		if (airless && player.onGround() && !player.isPassenger() && !player.isSpectator()) {
			if (player.moveDist - lastStepAt >= LUNAR_STRIDE) {
				lastStepAt = player.moveDist;
				minecraft.getSoundManager().play(inHelmet(CherrySounds.SUIT_FOOTSTEP_VIBRATION.value(),
					0.55F, 0.9F + player.getRandom().nextFloat() * 0.2F));
			}
		} else {
			// While airborne, riding or spectating, the reference follows moveDist, so distance
			// covered that way does not set off a step on landing.
			lastStepAt = player.moveDist;
		}
		// Radio static every 25 to 60 seconds while the helmet is on.
		if (helmet) {
			if (--radioCooldown <= 0) {
				// nextInt(36) gives 0 to 35, so the delay is 20 × 25 = 500 to 20 × 60 = 1200
				// ticks.
				radioCooldown = 20 * (25 + player.getRandom().nextInt(36));
				minecraft.getSoundManager().play(inHelmet(CherrySounds.SUIT_RADIO_NOISE.value(),
					0.3F, 0.95F + player.getRandom().nextFloat() * 0.1F));
			}
		} else {
			radioCooldown = 160;
		}
	}

	static SoundInstance inHelmet(final SoundEvent event, final float volume, final float pitch) {
		// Being relative and at (0, 0, 0) with no attenuation, the sound plays at the listener,
		// wherever the player is.
		return new SimpleSoundInstance(event.location(), SoundSource.PLAYERS,
			volume, pitch, SoundInstance.createUnseededRandom(), false, 0,
			SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
	}

	/**
	 * Starts at volume 0 and is accepted while silent, then fades in from its own tick.
	 */
	static final class BreathLoop extends AbstractTickableSoundInstance {
		final long bornAt;

		private final LocalPlayer player;

		private int age;

		BreathLoop(final LocalPlayer player, final long bornAt) {
			super(CherrySounds.SUIT_BREATH.value(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
			this.bornAt = bornAt;
			this.player = player;
			this.looping = true;
			this.delay = 0;
			this.volume = 0.0F;
			this.relative = true;
			this.attenuation = SoundInstance.Attenuation.NONE;
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			final Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != this.player || minecraft.level == null
					|| !CelestialBody.airless(minecraft.level) || !this.player.isAlive()
					|| !PressureSuit.isWearingHelmet(this.player)) {
				this.stop();
				return;
			}
			this.age++;
			// Louder and higher while exposed to vacuum.
			final boolean gasping = VacuumVision.exposed();
			final float target = gasping ? 0.55F : 0.4F;
			// Fades in over 40 ticks: at age 10 with target 0.4 the volume is 0.1. After the fade,
			// a change in gasping jumps straight between 0.4 and 0.55.
			this.volume = Math.min(target, this.age / 40.0F * target);
			this.pitch = gasping ? 1.25F : 1.0F;
		}
	}
}
