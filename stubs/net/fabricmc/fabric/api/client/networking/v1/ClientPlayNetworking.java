// Stand-in for Fabric's ClientPlayNetworking: client receivers for clientbound payloads, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

public final class ClientPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	private static @Nullable ClientPacketListener connection;

	private ClientPlayNetworking() {
	}

	/** False when the type already has a receiver. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!PayloadTypeRegistry.clientboundPlay().contains(type)) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is not registered as clientbound");
		}
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** Set by the host when the client joins a server, and back to null when it leaves. */
	public static void setConnection(@Nullable ClientPacketListener listener) {
		connection = listener;
	}

	/** The in-process server runs the same mods, so while connected it receives every type registered serverbound. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return connection != null && PayloadTypeRegistry.serverboundPlay().contains(type);
	}

	public static void send(CustomPacketPayload payload) {
		if (connection == null) {
			throw new IllegalStateException("Cannot send " + payload.type().id() + " without a connection");
		}
		connection.send(payload);
	}

	/**
	 * What the server side's connection calls with each payload sent to this client (already
	 * through its codec): it goes to the receiver of its type; a type without one is dropped.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
		if (handler != null) {
			Minecraft client = Minecraft.getInstance();
			handler.receive(payload, new Context(client, client.player));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(Minecraft client, LocalPlayer player) {
	}
}
