// Stand-in for Minecraft's SoundEngine: the playing sounds, ticked until they stop or end; it plays no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundEngine {
	private final Set<SoundInstance> playing = new LinkedHashSet<>();

	/** Starts the sound; a tickable sound already stopped is not started. */
	public PlayResult play(SoundInstance sound) {
		if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
			return PlayResult.NOT_STARTED;
		}
		// A zero-volume sound starts here; Minecraft skips it unless it may start silent.
		playing.add(sound);
		return PlayResult.STARTED;
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public void stop(SoundInstance sound) {
		playing.remove(sound);
	}

	/**
	 * Ticks the tickable sounds and drops those that stopped; with no audio a sound that is not
	 * tickable ends at once.
	 */
	public void tick() {
		List<SoundInstance> current = new ArrayList<>(playing);
		for (SoundInstance sound : current) {
			if (sound instanceof TickableSoundInstance tickable) {
				if (!tickable.isStopped()) {
					tickable.tick();
				}
				if (tickable.isStopped()) {
					playing.remove(sound);
				}
			} else {
				playing.remove(sound);
			}
		}
	}

	public enum PlayResult {
		STARTED,
		NOT_STARTED
	}
}
