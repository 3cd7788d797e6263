// Stand-in for Minecraft's SoundInstance: only the members Cherry calls; a sound to play, heard by nobody.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
	static RandomSource createUnseededRandom() {
		return RandomSource.create(System.nanoTime());
	}

	Identifier getIdentifier();

	SoundSource getSource();

	/** Whether it may start at zero volume instead of being skipped. */
	default boolean canStartSilent() {
		return false;
	}

	/** How the volume falls off with distance. */
	enum Attenuation {
		NONE,
		LINEAR
	}
}
