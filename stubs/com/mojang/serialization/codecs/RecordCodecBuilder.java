// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record's codec from its fields, over JSON objects.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of the record {@code O}: how the field is stored and how it is read off a record. */
public final class RecordCodecBuilder<O, F> {
	private final MapCodec<F> codec;
	private final Function<O, F> getter;

	private RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
		this.codec = codec;
		this.getter = getter;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(codec, getter);
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
		return builder.apply(new Instance<>()).codec();
	}

	private DataResult<JsonObject> encodeField(O value, JsonObject into) {
		return codec.encode(getter.apply(value), into);
	}

	/** Fields are written in order and read in order; the first field that fails fails the whole record. */
	@SafeVarargs
	private static <O> MapCodec<O> build(Function<Object[], O> make, RecordCodecBuilder<O, ?>... fields) {
		return new MapCodec<>() {
			@Override
			public DataResult<JsonObject> encode(O value, JsonObject into) {
				for (RecordCodecBuilder<O, ?> field : fields) {
					DataResult<JsonObject> written = field.encodeField(value, into);
					if (written instanceof DataResult.Error<JsonObject>) {
						return written;
					}
				}
				return DataResult.success(into);
			}

			@Override
			public DataResult<O> decode(JsonObject from) {
				Object[] values = new Object[fields.length];
				for (int i = 0; i < fields.length; i++) {
					DataResult<?> read = fields[i].codec.decode(from);
					// Only the first failing field's message comes back, whereas DataFixerUpper's
					// record codec goes through every field and joins the messages of all that
					// fail.
					if (read instanceof DataResult.Error<?> error) {
						return DataResult.error(error::message);
					}
					values[i] = read.result().orElseThrow();
				}
				return DataResult.success(make.apply(values));
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object value) {
		return (T) value;
	}

	/**
	 * Groups of one to seven fields only, whereas DataFixerUpper's instance takes groups of up to
	 * sixteen.
	 */
	public static final class Instance<O> {
		public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
			return new P1<>(t1);
		}

		public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return new P2<>(t1, t2);
		}

		public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
			return new P3<>(t1, t2, t3);
		}

		public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
			return new P4<>(t1, t2, t3, t4);
		}

		public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
			return new P5<>(t1, t2, t3, t4, t5);
		}

		public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
			return new P6<>(t1, t2, t3, t4, t5, t6);
		}

		public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
			return new P7<>(t1, t2, t3, t4, t5, t6, t7);
		}
	}

	public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
		/**
		 * The instance argument is not used here; the codec is made straight from the fields,
		 * where DataFixerUpper combines the field codecs through the instance.
		 */
		public MapCodec<O> apply(Instance<O> instance, Function<T1, O> factory) {
			return build(v -> factory.apply(field(v[0])), t1);
		}
	}

	public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
		public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1])), t1, t2);
		}
	}

	public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
		public MapCodec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1]), field(v[2])), t1, t2, t3);
		}
	}

	public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
		public MapCodec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1]), field(v[2]), field(v[3])), t1, t2, t3, t4);
		}
	}

	public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
		public MapCodec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1]), field(v[2]), field(v[3]), field(v[4])), t1, t2, t3, t4, t5);
		}
	}

	public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
		public MapCodec<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1]), field(v[2]), field(v[3]), field(v[4]), field(v[5])), t1, t2, t3, t4, t5, t6);
		}
	}

	public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
		public MapCodec<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> factory) {
			return build(v -> factory.apply(field(v[0]), field(v[1]), field(v[2]), field(v[3]), field(v[4]), field(v[5]), field(v[6])), t1, t2, t3, t4, t5, t6, t7);
		}
	}
}
