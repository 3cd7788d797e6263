// Stand-in for Minecraft's SoundManager: keeps the playing sounds and ticks them; nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	private final SoundEngine soundEngine = new SoundEngine();

	public void play(SoundInstance sound) {
		soundEngine.play(sound);
	}

	public boolean isActive(SoundInstance sound) {
		return soundEngine.isActive(sound);
	}

	public void stop(SoundInstance sound) {
		soundEngine.stop(sound);
	}

	/** One client tick of the playing sounds. */
	public void tick() {
		soundEngine.tick();
	}
}
