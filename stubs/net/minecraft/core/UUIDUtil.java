// Stand-in for Minecraft's UUIDUtil: the UUID codecs Cherry uses.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
	/** Four ints, most significant first. */
	public static final Codec<UUID> CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(UUID id) {
			JsonArray ints = new JsonArray();
			ints.add((int) (id.getMostSignificantBits() >> 32));
			ints.add((int) id.getMostSignificantBits());
			ints.add((int) (id.getLeastSignificantBits() >> 32));
			ints.add((int) id.getLeastSignificantBits());
			return DataResult.success(ints);
		}

		@Override
		public DataResult<UUID> decode(JsonElement json) {
			return Codec.INT.listOf().decode(json).flatMap(ints -> ints.size() == 4
				? DataResult.success(new UUID(join(ints.get(0), ints.get(1)), join(ints.get(2), ints.get(3))))
				: DataResult.error(() -> "A UUID needs 4 ints, not " + ints.size()));
		}
	};
	/** Two longs, most significant first. */
	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public UUID decode(ByteBuf buf) {
			return new UUID(buf.readLong(), buf.readLong());
		}

		@Override
		public void encode(ByteBuf buf, UUID id) {
			buf.writeLong(id.getMostSignificantBits());
			buf.writeLong(id.getLeastSignificantBits());
		}
	};

	private UUIDUtil() {
	}

	private static long join(int high, int low) {
		return (long) high << 32 | low & 0xFFFFFFFFL;
	}
}
