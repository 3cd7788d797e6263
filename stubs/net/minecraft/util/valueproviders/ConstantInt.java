// Stand-in for Minecraft's ConstantInt: an IntProvider that always gives the same value.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public record ConstantInt(int value) implements IntProvider {
	public static ConstantInt of(int value) {
		return new ConstantInt(value);
	}

	@Override
	public int sample(RandomSource random) {
		return value;
	}
}
