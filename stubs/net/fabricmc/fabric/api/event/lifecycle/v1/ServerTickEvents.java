// Stand-in for Fabric's ServerTickEvents: the end-of-tick events for the server and each level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Only end-of-tick events here; Fabric's class also fires at the start of each server tick.
 */
public final class ServerTickEvents {
	public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
		for (EndTick listener : listeners) {
			listener.onEndTick(server);
		}
	});
	public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> {
		for (EndLevelTick listener : listeners) {
			listener.onEndTick(level);
		}
	});

	private ServerTickEvents() {
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(MinecraftServer server);
	}

	@FunctionalInterface
	public interface EndLevelTick {
		void onEndTick(ServerLevel level);
	}
}
