// Stand-in for Fabric's ServerLifecycleEvents: server start and stop, and the end of a data pack reload.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Only three events here; Fabric's class also has others, such as SERVER_STARTED and
 * SERVER_STOPPING.
 */
public final class ServerLifecycleEvents {
	public static final Event<ServerStarting> SERVER_STARTING = new Event<>(listeners -> server -> {
		for (ServerStarting listener : listeners) {
			listener.onServerStarting(server);
		}
	});
	public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(listeners -> server -> {
		for (ServerStopped listener : listeners) {
			listener.onServerStopped(server);
		}
	});
	public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = new Event<>(listeners -> (server, resourceManager, success) -> {
		for (EndDataPackReload listener : listeners) {
			listener.endDataPackReload(server, resourceManager, success);
		}
	});

	private ServerLifecycleEvents() {
	}

	@FunctionalInterface
	public interface ServerStarting {
		void onServerStarting(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}

	@FunctionalInterface
	public interface EndDataPackReload {
		void endDataPackReload(MinecraftServer server, ResourceManager resourceManager, boolean success);
	}
}
