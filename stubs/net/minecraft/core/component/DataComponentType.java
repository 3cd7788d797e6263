// Stand-in for Minecraft's DataComponentType: a kind of item data, with the codecs that save and sync it.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public final class DataComponentType<T> {
	private final @Nullable Codec<T> codec;
	private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
	private final boolean ignoreSwapAnimation;

	private DataComponentType(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec, boolean ignoreSwapAnimation) {
		this.codec = codec;
		this.streamCodec = streamCodec;
		this.ignoreSwapAnimation = ignoreSwapAnimation;
	}

	public static <T> Builder<T> builder() {
		return new Builder<>();
	}

	/** Null for a type that is not saved. */
	public @Nullable Codec<T> codec() {
		return codec;
	}

	/** Null for a type that is not sent to clients. */
	public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
		return streamCodec;
	}

	/** Whether a change of this component leaves the held item's swap animation alone. */
	public boolean ignoreSwapAnimation() {
		return ignoreSwapAnimation;
	}

	public static final class Builder<T> {
		private @Nullable Codec<T> codec;
		private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
		private boolean ignoreSwapAnimation;

		public Builder<T> persistent(Codec<T> codec) {
			this.codec = codec;
			return this;
		}

		public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
			this.streamCodec = streamCodec;
			return this;
		}

		public Builder<T> ignoreSwapAnimation() {
			this.ignoreSwapAnimation = true;
			return this;
		}

		public DataComponentType<T> build() {
			return new DataComponentType<>(codec, streamCodec, ignoreSwapAnimation);
		}
	}
}
