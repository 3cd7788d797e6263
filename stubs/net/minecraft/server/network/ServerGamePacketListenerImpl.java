// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's play connection, ending at an in-process client.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	private final MinecraftServer server;
	private final Consumer<CustomPacketPayload> client;
	private boolean clientLoaded;
	private @Nullable Component disconnectReason;

	/** The client receives every payload sent on this connection. */
	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Consumer<CustomPacketPayload> client) {
		this.server = server;
		this.player = player;
		this.client = client;
	}

	public MinecraftServer server() {
		return server;
	}

	public void send(CustomPacketPayload payload) {
		if (isAcceptingMessages()) {
			client.accept(payload);
		}
	}

	/** Set by the host once the client has loaded the level around the player. */
	public void markClientLoaded() {
		clientLoaded = true;
	}

	public boolean hasClientLoaded() {
		return clientLoaded;
	}

	public boolean isAcceptingMessages() {
		return disconnectReason == null;
	}

	public void disconnect(Component reason) {
		if (disconnectReason == null) {
			disconnectReason = reason;
		}
	}

	/** Accepts the player's position for the movement check; the stand-in checks no client movement. */
	public void resetPosition() {
	}

	/** Restarts the count toward the flying kick; the stand-in kicks no one for flying. */
	public void resetFlyingTicks() {
	}

	/**
	 * Moves the player at once; Minecraft's also sends a position packet for the client to
	 * confirm.
	 */
	public void teleport(double x, double y, double z, float yRot, float xRot) {
		player.snapTo(x, y, z, yRot, xRot);
	}
}
