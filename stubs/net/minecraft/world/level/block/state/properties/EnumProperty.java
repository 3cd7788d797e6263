// Stand-in for Minecraft's EnumProperty: a property over constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
	private EnumProperty(String name, List<E> values) {
		super(name, values);
	}

	public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type) {
		return new EnumProperty<>(name, List.of(type.getEnumConstants()));
	}

	@SafeVarargs
	public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type, E... values) {
		// Takes the values unchecked; Minecraft rejects an empty list or two values with the same
		// name.
		return new EnumProperty<>(name, List.of(values));
	}
}
