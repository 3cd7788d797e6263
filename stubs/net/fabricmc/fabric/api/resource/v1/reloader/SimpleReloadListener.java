// Stand-in for Fabric's SimpleReloadListener: a reload in two steps, reading the files and then applying them.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
	protected abstract T prepare(PreparableReloadListener.SharedState state);

	protected abstract void apply(T prepared, PreparableReloadListener.SharedState state);

	@Override
	public void reload(PreparableReloadListener.SharedState state) {
		apply(prepare(state), state);
	}
}
