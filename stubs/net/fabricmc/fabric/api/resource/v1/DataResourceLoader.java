// Stand-in for Fabric's DataResourceLoader: keeps the server data reload listeners mods register.
package net.fabricmc.fabric.api.resource.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class DataResourceLoader {
	private static final DataResourceLoader INSTANCE = new DataResourceLoader();

	private final Map<Identifier, Function<HolderLookup.Provider, PreparableReloadListener>> listeners = new LinkedHashMap<>();

	private DataResourceLoader() {
	}

	public static DataResourceLoader get() {
		return INSTANCE;
	}

	/** The factory is called on every reload, with the registries of the server being loaded. */
	public void registerReloadListener(Identifier id, Function<HolderLookup.Provider, PreparableReloadListener> factory) {
		if (listeners.putIfAbsent(id, factory) != null) {
			throw new IllegalStateException("Reload listener " + id + " is already registered");
		}
	}

	/** What the host calls to load or reload the data: every listener, in registration order. */
	public void reload(HolderLookup.Provider registries, PreparableReloadListener.SharedState state) {
		for (Function<HolderLookup.Provider, PreparableReloadListener> factory : listeners.values()) {
			factory.apply(registries).reload(state);
		}
	}
}
