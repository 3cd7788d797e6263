// Stand-in for Fabric's AttachmentType: the key of a value attached to an entity, with how it is saved and synced.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A codec left null means the value is not saved, or not synced. */
public record AttachmentType<A>(
		Identifier identifier,
		@Nullable Codec<A> persistenceCodec,
		@Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec,
		@Nullable AttachmentSyncPredicate syncPredicate) {
}
