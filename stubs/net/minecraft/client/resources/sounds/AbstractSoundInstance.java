// Stand-in for Minecraft's AbstractSoundInstance: the fields of a sound to play, kept as set.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final Identifier identifier;
	protected final SoundSource source;
	protected final RandomSource random;
	protected float volume = 1.0F;
	protected float pitch = 1.0F;
	protected double x;
	protected double y;
	protected double z;
	protected boolean looping;
	protected int delay;
	protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
	/** Placed relative to the listener instead of in the world. */
	protected boolean relative;

	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		this(sound.location(), source, random);
	}

	protected AbstractSoundInstance(Identifier identifier, SoundSource source, RandomSource random) {
		this.identifier = identifier;
		this.source = source;
		this.random = random;
	}

	@Override
	public Identifier getIdentifier() {
		return identifier;
	}

	@Override
	public SoundSource getSource() {
		return source;
	}
}
