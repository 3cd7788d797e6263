// Stand-in for Minecraft's RegistryAccess: one server's registries found by their keys, the built-in ones and those filled from data.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageTypes;

public class RegistryAccess implements HolderLookup.Provider {
	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	/** Every built-in registry, and a damage type registry holding the vanilla types; data adds the rest. */
	public RegistryAccess() {
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
			add(registry);
		}
		add(DamageTypes.bootstrap(new Registry<>(Registries.DAMAGE_TYPE)));
	}

	public void add(Registry<?> registry) {
		registries.put(registry.key(), registry);
	}

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
		Registry<?> registry = registries.get(key);
		if (registry == null) {
			throw new IllegalStateException("Missing registry: " + key.identifier());
		}
		return (Registry<T>) registry;
	}
}
