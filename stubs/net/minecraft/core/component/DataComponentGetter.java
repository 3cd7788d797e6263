// Stand-in for Minecraft's DataComponentGetter: something that answers item data components by type.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

public interface DataComponentGetter {
	<T> @Nullable T get(DataComponentType<? extends T> type);

	default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}
}
