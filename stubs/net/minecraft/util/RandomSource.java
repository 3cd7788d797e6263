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

			@Override
			public int nextInt(int bound) {
				return random.nextInt(bound);
			}

			@Override
			public float nextFloat() {
				return random.nextFloat();
			}

			@Override
			public double nextGaussian() {
				return random.nextGaussian();
			}

			@Override
			public boolean nextBoolean() {
				return random.nextBoolean();
			}
		};
	}

	double nextDouble();

	int nextInt(int bound);

	float nextFloat();

	double nextGaussian();

	boolean nextBoolean();
}
