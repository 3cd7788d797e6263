// Stand-in for Minecraft's MobEffectInstance: an effect on an entity, with the ticks it has left and its amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;
	private int duration;
	private final int amplifier;

	public MobEffectInstance(Holder<MobEffect> effect, int duration) {
		this(effect, duration, 0);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public Holder<MobEffect> getEffect() {
		return effect;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	/** Counts one tick off; true while the effect still has ticks left. */
	public boolean tick() {
		// Returns false for -1, which Minecraft treats as endless.
		if (duration > 0) {
			duration--;
		}
		return duration > 0;
	}

	@Override
	public String toString() {
		return effect.value() + " x" + (amplifier + 1) + ", " + duration + " ticks";
	}
}
