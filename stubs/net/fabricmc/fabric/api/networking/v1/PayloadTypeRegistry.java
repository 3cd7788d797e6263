// Stand-in for Fabric's PayloadTypeRegistry: the codec of every payload type, per direction of travel.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

	private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();

	private PayloadTypeRegistry() {
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND_PLAY;
	}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND_PLAY;
	}

	/**
	 * Returns nothing here, unlike Fabric's register, which returns the type paired with its
	 * codec.
	 */
	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
		if (codecs.putIfAbsent(type, codec) != null) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
		}
	}

	public boolean contains(CustomPacketPayload.Type<?> type) {
		return codecs.containsKey(type);
	}

	/**
	 * The payload as the other side receives it: written with its type's codec and read back from
	 * the bytes, so a codec that drops or misorders a field shows.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T transmit(T payload) {
		StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) codecs.get(payload.type());
		if (codec == null) {
			throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered in this direction");
		}
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
		try {
			codec.encode(buffer, payload);
			T received = codec.decode(buffer);
			if (buffer.isReadable()) {
				throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
			}
			return received;
		} finally {
			buffer.release();
		}
	}
}
