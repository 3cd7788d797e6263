// Stand-in for Minecraft's StateDefinition: a block's properties and the shared states made of their values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
	private final O owner;
	private final List<Property<?>> properties;
	private final Factory<O, S> factory;
	private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

	private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
		this.owner = owner;
		this.properties = List.copyOf(properties);
		this.factory = factory;
	}

	/** The state with every property at its first possible value. */
	public S any() {
		Map<Property<?>, Comparable<?>> values = new HashMap<>();
		for (Property<?> property : properties) {
			values.put(property, property.getPossibleValues().getFirst());
		}
		return state(values);
	}

	/** The one state holding exactly these values. */
	S state(Map<Property<?>, Comparable<?>> values) {
		Map<Property<?>, Comparable<?>> key = Map.copyOf(values);
		// Here each state is made only on first request, whereas Minecraft builds every
		// combination of values when the definition is created.
		return states.computeIfAbsent(key, k -> factory.create(owner, k, this));
	}

	@FunctionalInterface
	public interface Factory<O, S> {
		S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
	}

	public static class Builder<O, S> {
		private final O owner;
		private final List<Property<?>> properties = new ArrayList<>();

		public Builder(O owner) {
			this.owner = owner;
		}

		/**
		 * Properties are added unchecked here; Minecraft's builder throws on duplicate or badly
		 * named ones.
		 */
		public Builder<O, S> add(Property<?>... added) {
			properties.addAll(List.of(added));
			return this;
		}

		public StateDefinition<O, S> create(Factory<O, S> factory) {
			return new StateDefinition<>(owner, properties, factory);
		}
	}
}
