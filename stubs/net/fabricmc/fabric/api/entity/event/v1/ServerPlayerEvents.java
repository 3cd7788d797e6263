// Stand-in for Fabric's ServerPlayerEvents: a player was respawned as a new player object.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
	public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(listeners -> (oldPlayer, newPlayer, alive) -> {
		for (AfterRespawn listener : listeners) {
			listener.afterRespawn(oldPlayer, newPlayer, alive);
		}
	});

	private ServerPlayerEvents() {
	}

	@FunctionalInterface
	public interface AfterRespawn {
		void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
	}
}
