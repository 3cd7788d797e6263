// Stand-in for Minecraft's DataComponentMap: item data components kept by type.
package net.minecraft.core.component;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Minecraft's DataComponentMap is an interface; here it is a final class, so no other type can
 * implement it.
 */
public final class DataComponentMap implements DataComponentGetter {
	private final Map<DataComponentType<?>, Object> components;

	private DataComponentMap(Map<DataComponentType<?>, Object> components) {
		this.components = components;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public static final class Builder {
		private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

		/** A null value takes the type out again. */
		public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
			if (value == null) {
				components.remove(type);
			} else {
				components.put(type, value);
			}
			return this;
		}

		public DataComponentMap build() {
			return new DataComponentMap(new IdentityHashMap<>(components));
		}
	}
}
