// Stand-in for Fabric's PlayerLookup: the players an entity is sent to.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
	private PlayerLookup() {
	}

	/** Every other player in the entity's level: the stand-in tracks level-wide, without view distance. */
	public static Collection<ServerPlayer> tracking(Entity entity) {
		if (!(entity.level() instanceof ServerLevel level)) {
			throw new IllegalArgumentException("Only server-side entities are tracked");
		}
		List<ServerPlayer> players = new ArrayList<>();
		for (ServerPlayer player : level.players()) {
			if (player != entity) {
				players.add(player);
			}
		}
		return players;
	}
}
