// Stand-in for Minecraft's IntegerProperty: a property over a range of whole numbers.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
	private IntegerProperty(String name, int min, int max) {
		// Bounds unchecked; Minecraft throws for min below 0 or max not above min.
		super(name, IntStream.rangeClosed(min, max).boxed().toList());
	}

	/** Values from {@code min} to {@code max}, both included. */
	public static IntegerProperty create(String name, int min, int max) {
		return new IntegerProperty(name, min, max);
	}
}
