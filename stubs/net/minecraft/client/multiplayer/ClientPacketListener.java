// Stand-in for Minecraft's ClientPacketListener: the client's play connection, ending at an in-process server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
	private final Consumer<CustomPacketPayload> server;

	/** The server receives every payload sent on this connection. */
	public ClientPacketListener(Consumer<CustomPacketPayload> server) {
		this.server = server;
	}

	public void send(CustomPacketPayload payload) {
		// Hands the payload over directly and encodes nothing.
		server.accept(payload);
	}
}
