// Stand-in for Minecraft's PlayerList: the players connected to the server, in joining order.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	public void add(ServerPlayer player) {
		players.add(player);
	}

	/**
	 * Only drops the entry; the public one also saves the player.
	 */
	public void remove(ServerPlayer player) {
		players.remove(player);
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public @Nullable ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) {
			if (player.getUUID().equals(uuid)) {
				return player;
			}
		}
		return null;
	}
}
