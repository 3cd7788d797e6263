// Stand-in for Minecraft's IntProvider: an int drawn from a random source.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface IntProvider {
	int sample(RandomSource random);
}
