// Stand-in for Minecraft's RandomSource: only the members Cherry calls, doing plain work.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	static RandomSource create(long seed) {
		return new RandomSource() {
			private final Random random = new Random(seed);

			@Override
			public double nextDouble() {
				return random.nextDouble();
			}
		};
	}

	double nextDouble();
}
