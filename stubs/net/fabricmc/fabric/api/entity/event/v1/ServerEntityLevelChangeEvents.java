// Stand-in for Fabric's ServerEntityLevelChangeEvents: an entity or player moved to another server level.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ServerEntityLevelChangeEvents {
	public static final Event<AfterEntityChange> AFTER_ENTITY_CHANGE_LEVEL = new Event<>(listeners -> (original, copy, origin, destination) -> {
		for (AfterEntityChange listener : listeners) {
			listener.afterChangeLevel(original, copy, origin, destination);
		}
	});
	public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = new Event<>(listeners -> (player, origin, destination) -> {
		for (AfterPlayerChange listener : listeners) {
			listener.afterChangeLevel(player, origin, destination);
		}
	});

	private ServerEntityLevelChangeEvents() {
	}

	@FunctionalInterface
	public interface AfterEntityChange {
		void afterChangeLevel(Entity originalEntity, Entity newEntity, ServerLevel origin, ServerLevel destination);
	}

	@FunctionalInterface
	public interface AfterPlayerChange {
		void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
	}
}
