// Stand-in for DataFixerUpper's MapCodec: reads and writes some keys of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
	public abstract DataResult<JsonObject> encode(A value, JsonObject into);

	public abstract DataResult<A> decode(JsonObject from);

	/** Writes and reads nothing; decoding always gives a fresh value from the supplier. */
	public static <A> MapCodec<A> unit(Supplier<A> value) {
		return new MapCodec<>() {
			@Override
			public DataResult<JsonObject> encode(A ignored, JsonObject into) {
				return DataResult.success(into);
			}

			@Override
			public DataResult<A> decode(JsonObject from) {
				return DataResult.success(value.get());
			}
		};
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	/** The same keys as a codec of a whole JSON object. */
	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(A value) {
				return self.encode(value, new JsonObject()).map(object -> object);
			}

			@Override
			public DataResult<A> decode(JsonElement json) {
				if (!json.isJsonObject()) {
					return DataResult.error(() -> "Not an object: " + json);
				}
				return self.decode(json.getAsJsonObject());
			}
		};
	}
}
