// Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint a mod's client class implements.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
