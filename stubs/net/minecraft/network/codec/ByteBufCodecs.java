// Stand-in for Minecraft's ByteBufCodecs: the stream codecs Cherry uses, over a Netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
		@Override
		public Boolean decode(ByteBuf buf) {
			return buf.readBoolean();
		}

		@Override
		public void encode(ByteBuf buf, Boolean value) {
			buf.writeBoolean(value);
		}
	};
	public static final StreamCodec<ByteBuf, Byte> BYTE = new StreamCodec<>() {
		@Override
		public Byte decode(ByteBuf buf) {
			return buf.readByte();
		}

		@Override
		public void encode(ByteBuf buf, Byte value) {
			buf.writeByte(value);
		}
	};
	/** Four bytes, big-endian, whatever the value. */
	public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
		@Override
		public Integer decode(ByteBuf buf) {
			return buf.readInt();
		}

		@Override
		public void encode(ByteBuf buf, Integer value) {
			buf.writeInt(value);
		}
	};
	public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
		@Override
		public Float decode(ByteBuf buf) {
			return buf.readFloat();
		}

		@Override
		public void encode(ByteBuf buf, Float value) {
			buf.writeFloat(value);
		}
	};
	public static final StreamCodec<ByteBuf, Double> DOUBLE = new StreamCodec<>() {
		@Override
		public Double decode(ByteBuf buf) {
			return buf.readDouble();
		}

		@Override
		public void encode(ByteBuf buf, Double value) {
			buf.writeDouble(value);
		}
	};
	/** Seven bits a byte, low bits first, the high bit set on every byte but the last: 1 to 5 bytes. */
	public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
		@Override
		public Integer decode(ByteBuf buf) {
			return (int) readVar(buf, 5);
		}

		@Override
		public void encode(ByteBuf buf, Integer value) {
			writeVar(buf, value & 0xFFFFFFFFL);
		}
	};
	/** As VAR_INT, for longs: 1 to 10 bytes. */
	public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
		@Override
		public Long decode(ByteBuf buf) {
			return readVar(buf, 10);
		}

		@Override
		public void encode(ByteBuf buf, Long value) {
			writeVar(buf, value);
		}
	};

	private ByteBufCodecs() {
	}

	/** A presence flag, then the value only when there is one. */
	public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
		return new StreamCodec<>() {
			@Override
			public Optional<V> decode(B buf) {
				return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty();
			}

			@Override
			public void encode(B buf, Optional<V> value) {
				buf.writeBoolean(value.isPresent());
				value.ifPresent(v -> codec.encode(buf, v));
			}
		};
	}

	/** A var-int count, then each element; decoding refuses a count over maxSize. */
	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
		return codec -> new StreamCodec<>() {
			@Override
			public List<V> decode(B buf) {
				int count = VAR_INT.decode(buf);
				if (count < 0 || count > maxSize) {
					throw new IllegalStateException(count + " elements exceed the limit of " + maxSize);
				}
				List<V> values = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					values.add(codec.decode(buf));
				}
				return values;
			}

			@Override
			public void encode(B buf, List<V> values) {
				// Writes any size without checking maxSize, unlike Minecraft, which refuses to
				// encode a list longer than the limit.
				VAR_INT.encode(buf, values.size());
				for (V value : values) {
					codec.encode(buf, value);
				}
			}
		};
	}

	/** A value of a built-in registry, written as its id; an id the registry does not hold fails to decode. */
	@SuppressWarnings("unchecked")
	public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
		// Looked up once in the built-in registries and sent as identifiers, unlike Minecraft,
		// which uses the buffer's registry access and sends numeric ids.
		Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
		return new StreamCodec<>() {
			@Override
			public T decode(RegistryFriendlyByteBuf buf) {
				Identifier id = Identifier.STREAM_CODEC.decode(buf);
				T value = registry.getValue(id);
				if (value == null) {
					throw new IllegalStateException("Unknown id in " + key.identifier() + ": " + id);
				}
				return value;
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buf, T value) {
				Identifier.STREAM_CODEC.encode(buf, registry.getKey(value));
			}
		};
	}

	private static void writeVar(ByteBuf buf, long value) {
		while ((value & ~0x7FL) != 0) {
			buf.writeByte((int) (value & 0x7F) | 0x80);
			value >>>= 7;
		}
		buf.writeByte((int) value);
	}

	private static long readVar(ByteBuf buf, int maxBytes) {
		long value = 0;
		for (int i = 0; i < maxBytes; i++) {
			byte b = buf.readByte();
			value |= (long) (b & 0x7F) << (7 * i);
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalStateException("Variable-length number longer than " + maxBytes + " bytes");
	}
}
