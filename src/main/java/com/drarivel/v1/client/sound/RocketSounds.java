package com.drarivel.v1.client.sound;

import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.entity.FlightModel;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.common.registry.CherrySounds;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Client driver for the rocket's engine sound: one looping voice per rocket,
 * started while the engine burns and faded out when it stops.
 */
public final class RocketSounds {
	/** Ascent ticks before the engine loop starts. */
	static final int HANDOVER_TICKS = 48;

	static final int FADE_IN_TICKS = 12;

	static final int FADE_OUT_TICKS = 10;

	/** The single live voice per rocket, keyed by entity id. Cleared on disconnect. */
	private static final Int2ObjectOpenHashMap<EngineLoop> LOOPS = new Int2ObjectOpenHashMap<>();

	private RocketSounds() {
	}

	public static void init() {
		CherryClientHooks.rocketClientTick = RocketSounds::tick;
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> LOOPS.clear());
	}

	static void tick(final RocketEntity rocket) {
		final var sounds = net.minecraft.client.Minecraft.getInstance().getSoundManager();
		final long now = rocket.level().getGameTime();
		// A loop counts as lost once it has stopped, or once it has had more than 5 ticks to start
		// and the sound manager still does not report it active; dropping it lets the next burning
		// tick start a fresh voice.
		LOOPS.values().removeIf(loop -> loop.isStopped()
			|| now - loop.bornAt > TransitSounds.ACCEPT_TICKS && !sounds.isActive(loop));
		if (!burning(rocket)) {
			return;
		}
		// At most one voice per rocket id, so a burning rocket never stacks loops.
		if (!LOOPS.containsKey(rocket.getId())) {
			final var loop = new EngineLoop(rocket, now);
			LOOPS.put(rocket.getId(), loop);
			sounds.play(loop);
		}
	}

	/** Engine burns after the ascent handover and on descent within 200 blocks of the ground. */
	static boolean burning(final RocketEntity rocket) {
		return switch (rocket.phase()) {
			case ASCENT -> rocket.phaseTicks() >= HANDOVER_TICKS;
			case DESCENT -> rocket.getY() - rocket.level().getHeight(
				net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
				net.minecraft.util.Mth.floor(rocket.getX()),
				net.minecraft.util.Mth.floor(rocket.getZ())
			) < FlightModel.RETRO_ALTITUDE;
			default -> false;
		};
	}

	/**
	 * The engine loop follows the rocket; full volume on ascent, 0.8 on descent,
	 * with a fade in while burning and a fade out once the burn ends.
	 */
	static final class EngineLoop extends AbstractTickableSoundInstance {
		private final RocketEntity rocket;

		final long bornAt;

		private int age;

		private int fadeOut = -1;

		EngineLoop(final RocketEntity rocket, final long bornAt) {
			super(CherrySounds.ROCKET_ENGINE_LOOP.value(), SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
			this.rocket = rocket;
			this.bornAt = bornAt;
			this.looping = true;
			this.delay = 0;
			// Starts silent and fades in from tick, which is why canStartSilent returns true.
			this.volume = 0.0F;
			this.x = rocket.getX();
			this.y = rocket.getY() + 1.0D;
			this.z = rocket.getZ();
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			if (this.rocket.isRemoved()) {
				this.stop();
				return;
			}
			this.x = this.rocket.getX();
			this.y = this.rocket.getY() + 1.0D;
			this.z = this.rocket.getZ();
			this.age++;
			final var full = this.rocket.phase() == RocketPhase.ASCENT ? 1.0F : 0.8F;
			if (burning(this.rocket)) {
				// A burn that resumes mid-fade cancels the fade out and returns to the fade-in
				// curve.
				this.fadeOut = -1;
				// Fade in over FADE_IN_TICKS: at age 6 the volume is half of full, at age 12 and
				// after it is full.
				this.volume = full * Math.min(1.0F, this.age / (float) FADE_IN_TICKS);
			} else {
				if (this.fadeOut < 0) {
					this.fadeOut = FADE_OUT_TICKS;
				}
				// With FADE_OUT_TICKS 10 the volume steps 0.9, 0.8 … of full, and the loop stops
				// on the tick it would reach 0.
				this.fadeOut--;
				this.volume = full * Math.max(0.0F, this.fadeOut / (float) FADE_OUT_TICKS);
				if (this.fadeOut <= 0) {
					this.stop();
					return;
				}
			}
			// Pitch rises with vertical speed.
			final double speed = Math.abs(this.rocket.getY() - this.rocket.yo);
			// Pitch runs from 0.9 when still to 1.1 at 1.5 blocks per tick or faster; 0.75 blocks
			// per tick gives 1.0.
			this.pitch = (float) (0.9D + 0.2D * Math.min(1.0D, speed / 1.5D));
		}
	}
}
