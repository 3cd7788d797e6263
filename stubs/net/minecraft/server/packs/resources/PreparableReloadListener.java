// Stand-in for Minecraft's PreparableReloadListener: reloads its part of the data from a resource manager.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
	/** Runs the whole reload at once; the stand-in has no background preparation. */
	void reload(SharedState state);

	/** What every listener of one reload shares. */
	record SharedState(ResourceManager resourceManager) {
	}
}
