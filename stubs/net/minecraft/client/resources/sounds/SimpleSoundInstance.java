// Stand-in for Minecraft's SimpleSoundInstance: a sound played once as given.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
	public SimpleSoundInstance(Identifier identifier, SoundSource source, float volume, float pitch, RandomSource random,
			boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z,
			boolean relative) {
		super(identifier, source, random);
		this.volume = volume;
		this.pitch = pitch;
		this.looping = looping;
		this.delay = delay;
		this.attenuation = attenuation;
		this.x = x;
		this.y = y;
		this.z = z;
		this.relative = relative;
	}
}
