// Stand-in for Fabric Loader's ModInitializer: the common entrypoint a mod's main class implements.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
