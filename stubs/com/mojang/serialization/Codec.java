// Stand-in for DataFixerUpper's Codec: only the members Cherry calls, encoding to and decoding from Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
	Codec<Integer> INT = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
	Codec<Long> LONG = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsLong, JsonPrimitive::new);
	Codec<Float> FLOAT = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
	Codec<Double> DOUBLE = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);
	Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
	Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);

	DataResult<JsonElement> encode(A value);

	DataResult<A> decode(JsonElement json);

	/**
	 * The ops argument is ignored and the JSON is decoded directly, whereas DataFixerUpper's parse
	 * reads its input through the ops it is given, so only Gson JSON can be parsed here.
	 */
	default DataResult<A> parse(JsonOps ops, JsonElement json) {
		return decode(json);
	}

	static Codec<Integer> intRange(int min, int max) {
		return range(INT, min, max);
	}

	static Codec<Float> floatRange(float min, float max) {
		return range(FLOAT, min, max);
	}

	static Codec<Double> doubleRange(double min, double max) {
		return range(DOUBLE, min, max);
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(S value) {
				return self.encode(from.apply(value));
			}

			@Override
			public DataResult<S> decode(JsonElement json) {
				return self.decode(json).map(to);
			}
		};
	}

	default Codec<List<A>> listOf() {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(List<A> values) {
				JsonArray array = new JsonArray();
				for (A value : values) {
					DataResult<JsonElement> element = self.encode(value);
					// Encoding stops at the first element that fails, whereas DataFixerUpper's
					// list codec goes on through the list and gathers every element's error.
					if (element instanceof DataResult.Error<JsonElement> error) {
						return DataResult.error(() -> "element " + array.size() + ": " + error.message());
					}
					array.add(element.result().orElseThrow());
				}
				return DataResult.success(array);
			}

			@Override
			public DataResult<List<A>> decode(JsonElement json) {
				if (!json.isJsonArray()) {
					return DataResult.error(() -> "Not a list: " + json);
				}
				List<A> values = new ArrayList<>();
				for (JsonElement element : json.getAsJsonArray()) {
					DataResult<A> value = self.decode(element);
					// Decoding stops at the first element that fails and returns none of the
					// elements, unlike DataFixerUpper's list codec, which goes on and returns the
					// elements that did decode as a partial result beside the error.
					if (value instanceof DataResult.Error<A> error) {
						return DataResult.error(() -> "element " + values.size() + ": " + error.message());
					}
					values.add(value.result().orElseThrow());
				}
				return DataResult.success(List.copyOf(values));
			}
		};
	}

	/** As listOf(), but a list shorter than min or longer than max fails both ways. */
	default Codec<List<A>> listOf(int min, int max) {
		Codec<List<A>> list = listOf();
		Function<List<A>, DataResult<List<A>>> check = values -> values.size() >= min && values.size() <= max
			? DataResult.success(values)
			: DataResult.error(() -> "List of " + values.size() + " elements, not " + min + " to " + max);
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(List<A> values) {
				return check.apply(values).flatMap(list::encode);
			}

			@Override
			public DataResult<List<A>> decode(JsonElement json) {
				return list.decode(json).flatMap(check);
			}
		};
	}

	default MapCodec<A> fieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public DataResult<JsonObject> encode(A value, JsonObject into) {
				return self.encode(value).map(json -> {
					into.add(name, json);
					return into;
				});
			}

			@Override
			public DataResult<A> decode(JsonObject from) {
				if (!from.has(name)) {
					return DataResult.error(() -> "No key " + name + " in " + from);
				}
				return self.decode(from.get(name));
			}
		};
	}

	/** An absent key reads as empty; a present key that does not decode is an error. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> self = this;
		return new MapCodec<>() {
			@Override
			public DataResult<JsonObject> encode(Optional<A> value, JsonObject into) {
				if (value.isEmpty()) {
					return DataResult.success(into);
				}
				return self.encode(value.get()).map(json -> {
					into.add(name, json);
					return into;
				});
			}

			@Override
			public DataResult<Optional<A>> decode(JsonObject from) {
				if (!from.has(name)) {
					return DataResult.success(Optional.empty());
				}
				return self.decode(from.get(name)).map(Optional::of);
			}
		};
	}

	/** An absent key reads as the default, and a value equal to the default is not written. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		MapCodec<Optional<A>> optional = optionalFieldOf(name);
		return new MapCodec<>() {
			@Override
			public DataResult<JsonObject> encode(A value, JsonObject into) {
				return optional.encode(Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value), into);
			}

			@Override
			public DataResult<A> decode(JsonObject from) {
				return optional.decode(from).map(value -> value.orElse(defaultValue));
			}
		};
	}

	private static <A> Codec<A> primitive(String kind, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> read, Function<A, JsonPrimitive> write) {
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(A value) {
				return DataResult.success(write.apply(value));
			}

			@Override
			public DataResult<A> decode(JsonElement json) {
				if (json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())) {
					return DataResult.success(read.apply(json.getAsJsonPrimitive()));
				}
				return DataResult.error(() -> "Not a " + kind + ": " + json);
			}
		};
	}

	/** Values outside min..max (inclusive) fail both ways, on encode as on decode. */
	private static <N extends Comparable<N>> Codec<N> range(Codec<N> codec, N min, N max) {
		Function<N, DataResult<N>> check = value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
			? DataResult.success(value)
			: DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
		return new Codec<>() {
			@Override
			public DataResult<JsonElement> encode(N value) {
				return check.apply(value).flatMap(codec::encode);
			}

			@Override
			public DataResult<N> decode(JsonElement json) {
				return codec.decode(json).flatMap(check);
			}
		};
	}
}
