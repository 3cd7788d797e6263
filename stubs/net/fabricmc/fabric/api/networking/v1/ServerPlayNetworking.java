// Stand-in for Fabric's ServerPlayNetworking: server receivers for serverbound payloads, and sending to players.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	/** False when the type already has a receiver. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!PayloadTypeRegistry.serverboundPlay().contains(type)) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is not registered as serverbound");
		}
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** The in-process client runs the same mods, so it can receive every type registered clientbound. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return PayloadTypeRegistry.clientboundPlay().contains(type);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		player.connection.send(PayloadTypeRegistry.clientboundPlay().transmit(payload));
	}

	/**
	 * What the host calls when the player's client sends a payload: it arrives through its codec
	 * and goes to the receiver of its type; a type without one is dropped.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
		T received = PayloadTypeRegistry.serverboundPlay().transmit(payload);
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(received, new Context(player.connection.server(), player));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/**
	 * Fabric's Context also gives a responseSender; this record carries only the server and the
	 * player.
	 */
	public record Context(MinecraftServer server, ServerPlayer player) {
	}
}
