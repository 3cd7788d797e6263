package com.drarivel.v1.client.sound;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorBeltEntity;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Looping transit sounds: a hydraulic groan under moving cargo lifts and a
 * rolling loop for the nearest running escalators.
 */
public final class TransitSounds {
	/** Ticks a new loop gets to become active before it counts as lost. */
	static final int ACCEPT_TICKS = 5;

	/** Squared hearing range for cargo lifts. */
	static final double RANGE_SQ = 48.0D * 48.0D;

	private static final Int2ObjectOpenHashMap<HydraulicLoop> HYDRAULIC = new Int2ObjectOpenHashMap<>();

	/** Escalator hearing range in blocks, measured to the nearest point of the belt. */
	public static final double ESCALATOR_RANGE = 24.0D;

	/** At most this many escalator loops play at once. */
	static final int ESCALATOR_MAX = 4;

	/** Sampling step along the belt path, in blocks, when finding its nearest point. */
	static final double ESCALATOR_SAMPLE = 0.5D;

	private static final Int2ObjectOpenHashMap<EscalatorLoop> ESCALATOR = new Int2ObjectOpenHashMap<>();

	private TransitSounds() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(TransitSounds::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			HYDRAULIC.clear();
			ESCALATOR.clear();
		});
	}

	private static void tick(final Minecraft minecraft) {
		final ClientLevel level = minecraft.level;
		final LocalPlayer self = minecraft.player;
		if (level == null || self == null) {
			HYDRAULIC.clear();
			ESCALATOR.clear();
			return;
		}
		final SoundManager sounds = minecraft.getSoundManager();
		final long now = level.getGameTime();
		// Stale lift loops are pruned first, so a lift that stopped and restarted gets a new loop
		// in the scan below.
		HYDRAULIC.values().removeIf(loop -> loop.platform.isRemoved()
			|| loop.platform.level() != level
			|| !loop.platform.movingFlag()
			|| lost(sounds, loop, now));
		for (final var vehicle : DeckRegistry.vehicles(level)) {
			if (!(vehicle instanceof final CargoLiftPlatformEntity platform)
					|| platform.isRemoved() || !platform.movingFlag()
					|| platform.distanceToSqr(self) > RANGE_SQ
					|| HYDRAULIC.containsKey(platform.getId())) {
				continue;
			}
			final var loop = new HydraulicLoop(platform, now);
			HYDRAULIC.put(platform.getId(), loop);
			sounds.play(loop);
		}
		tickEscalators(level, self, sounds, now);
	}

	/**
	 * Nearest-N under a range cap. Belts are ranked by the nearest point along
	 * the run, not by the entity origin.
	 */
	private static void tickEscalators(final ClientLevel level, final LocalPlayer self,
			final SoundManager sounds, final long now) {
		final var ear = self.getEyePosition();
		final var near = new ArrayList<EscalatorBeltEntity>();
		for (final var vehicle : DeckRegistry.vehicles(level)) {
			if (!(vehicle instanceof final EscalatorBeltEntity belt) || belt.isRemoved()
					|| Math.abs(belt.velocity()) <= 0.0D) {
				continue;
			}
			if (nearestPoint(belt, ear).distanceToSqr(ear) <= ESCALATOR_RANGE * ESCALATOR_RANGE) {
				near.add(belt);
			}
		}
		// The same nearest-point distance is used for the range filter and for ranking, so the cut
		// matches what the listener hears.
		near.sort(Comparator.comparingDouble(candidate ->
			nearestPoint(candidate, ear).distanceToSqr(ear)));
		// Only the ESCALATOR_MAX nearest moving belts play; a belt that falls out of this set
		// loses its loop that tick.
		final var chosen = near.subList(0, Math.min(ESCALATOR_MAX, near.size()));
		ESCALATOR.values().removeIf(loop -> {
			final boolean drop = loop.belt.isRemoved() || loop.belt.level() != level
				|| Math.abs(loop.belt.velocity()) <= 0.0D || !chosen.contains(loop.belt)
				|| escalatorLost(sounds, loop, now);
			if (drop) {
				// Dropped loops are stopped explicitly, since being left out of the map alone
				// would leave them playing.
				silenceEscalatorLoop(loop);
			}
			return drop;
		});
		// New loops are started only after pruning, so the map never holds more than the chosen
		// set.
		for (final var belt : chosen) {
			if (ESCALATOR.containsKey(belt.getId())) {
				continue;
			}
			final var loop = new EscalatorLoop(belt, now);
			ESCALATOR.put(belt.getId(), loop);
			sounds.play(loop);
		}
	}

	/** Stops a dropped belt's loop right away. */
	static void silenceEscalatorLoop(final EscalatorLoop loop) {
		loop.silence();
	}

	static boolean escalatorLost(final SoundManager sounds, final EscalatorLoop loop, final long now) {
		return loop.isStopped() || now - loop.bornAt > ACCEPT_TICKS && !sounds.isActive(loop);
	}

	/** The playing loop for this belt, if any. */
	public static @Nullable EscalatorLoop escalatorLoop(final EscalatorBeltEntity belt) {
		return ESCALATOR.get(belt.getId());
	}

	/** The run's point nearest to a reference — emitter position and range both use it. */
	static Vec3 nearestPoint(final EscalatorBeltEntity belt, final Vec3 ear) {
		final var path = belt.path();
		// The start point seeds the search, so a zero-length run returns its start.
		var best = belt.deckPose().toWorld(path.point(0.0D));
		var bestDistance = best.distanceToSqr(ear);
		// Samples every ESCALATOR_SAMPLE blocks; a 3.2-block run gives 7 steps, the last clamped
		// to exitLength so the end point is always tested.
		final int steps = (int) Math.ceil(path.exitLength() / ESCALATOR_SAMPLE);
		for (int i = 1; i <= steps; i++) {
			final var point = belt.deckPose().toWorld(path.point(Math.min(path.exitLength(),
				i * ESCALATOR_SAMPLE)));
			final double distance = point.distanceToSqr(ear);
			if (distance < bestDistance) {
				best = point;
				bestDistance = distance;
			}
		}
		return best;
	}

	static boolean lost(final SoundManager sounds, final HydraulicLoop loop, final long now) {
		return loop.isStopped() || now - loop.bornAt > ACCEPT_TICKS && !sounds.isActive(loop);
	}

	/** The playing loop for this lift, if any. */
	public static @Nullable HydraulicLoop hydraulicLoop(final CargoLiftPlatformEntity platform) {
		return HYDRAULIC.get(platform.getId());
	}

	/** Hydraulic groan that follows a moving cargo lift platform and stops when it halts. */
	public static final class HydraulicLoop extends AbstractTickableSoundInstance {
		private final CargoLiftPlatformEntity platform;

		final long bornAt;

		HydraulicLoop(final CargoLiftPlatformEntity platform, final long bornAt) {
			super(CherrySounds.ELEVATOR_HYDRAULIC_GROAN.value(),
				SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
			this.platform = platform;
			this.bornAt = bornAt;
			this.looping = true;
			this.delay = 0;
			this.volume = 1.0F;
			this.pitch = 1.0F;
			this.follow();
		}

		private void follow() {
			this.x = this.platform.getX();
			// Emit from just below the platform.
			this.y = this.platform.getY() - 0.25D;
			this.z = this.platform.getZ();
		}

		@Override
		public void tick() {
			if (this.platform.isRemoved() || !this.platform.movingFlag()) {
				this.stop();
				return;
			}
			this.follow();
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}
	}

	/** Rolling loop for a running escalator, placed at the belt point nearest the listener. */
	public static final class EscalatorLoop extends AbstractTickableSoundInstance {
		private final EscalatorBeltEntity belt;

		final long bornAt;

		EscalatorLoop(final EscalatorBeltEntity belt, final long bornAt) {
			super(CherrySounds.ESCALATOR_ROLL_LOOP.value(),
				SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
			this.belt = belt;
			this.bornAt = bornAt;
			this.looping = true;
			this.delay = 0;
			this.volume = 1.0F;
			this.pitch = 1.0F;
			this.follow();
		}

		public EscalatorBeltEntity belt() {
			return this.belt;
		}

		/** Stops the loop immediately. */
		void silence() {
			this.stop();
		}

		private void follow() {
			// Place the emitter at the belt point nearest the listener.
			final var minecraft = net.minecraft.client.Minecraft.getInstance();
			// Without a player the emitter falls back to the belt's own position.
			final var ear = minecraft.player == null
				? this.belt.position() : minecraft.player.getEyePosition();
			final var at = nearestPoint(this.belt, ear);
			this.x = at.x;
			this.y = at.y;
			this.z = at.z;
		}

		@Override
		public void tick() {
			if (this.belt.isRemoved() || Math.abs(this.belt.velocity()) <= 0.0D) {
				this.stop();
				return;
			}
			this.follow();
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}
	}
}
