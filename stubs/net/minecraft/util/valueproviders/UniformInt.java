// Stand-in for Minecraft's UniformInt: an IntProvider drawing evenly from min to max, both included.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public record UniformInt(int min, int max) implements IntProvider {
	public static UniformInt of(int min, int max) {
		return new UniformInt(min, max);
	}

	@Override
	public int sample(RandomSource random) {
		return min + random.nextInt(max - min + 1);
	}
}
