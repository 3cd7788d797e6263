// Stand-in for Fabric's AttachmentRegistry: creates and keeps the attachment types by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> initializer) {
		Builder<A> builder = new Builder<>();
		initializer.accept(builder);
		AttachmentType<A> type = new AttachmentType<>(id, builder.persistenceCodec, builder.syncCodec, builder.syncPredicate);
		if (TYPES.putIfAbsent(id, type) != null) {
			throw new IllegalArgumentException("Attachment type " + id + " is already registered");
		}
		return type;
	}

	/**
	 * Fabric's builder also offers a default-value initializer and copying on death; this stub's
	 * builder has neither.
	 */
	public static final class Builder<A> {
		private @Nullable Codec<A> persistenceCodec;
		private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
		private @Nullable AttachmentSyncPredicate syncPredicate;

		private Builder() {
		}

		public Builder<A> persistent(Codec<A> codec) {
			this.persistenceCodec = codec;
			return this;
		}

		public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
			this.syncCodec = codec;
			this.syncPredicate = predicate;
			return this;
		}
	}
}
