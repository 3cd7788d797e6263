// Stand-in for Minecraft's Unit: the one value of a component that is only present or absent.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public enum Unit {
	INSTANCE;

	/** Written as an empty object; anything reads back as the one value. */
	public static final Codec<Unit> CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(Unit value) {
			return DataResult.success(new JsonObject());
		}

		@Override
		public DataResult<Unit> decode(JsonElement json) {
			return DataResult.success(INSTANCE);
		}
	};

	/** Writes no bytes. */
	public static final StreamCodec<ByteBuf, Unit> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public Unit decode(ByteBuf buf) {
			return INSTANCE;
		}

		@Override
		public void encode(ByteBuf buf, Unit value) {
		}
	};
}
