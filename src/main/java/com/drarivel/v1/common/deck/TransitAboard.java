package com.drarivel.v1.common.deck;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;

/**
 * The deck a body was riding and that deck's anchor, kept so the body can be restored to the deck later.
 */
public record TransitAboard(UUID deck, BlockPos anchor) {
    /**
     * The field names "deck" and "anchor" are the stored keys; renaming them breaks attachments
     * that were saved earlier.
     */
    public static final Codec<TransitAboard> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    UUIDUtil.CODEC.fieldOf("deck").forGetter(TransitAboard::deck),
                    BlockPos.CODEC.fieldOf("anchor").forGetter(TransitAboard::anchor))
            .apply(instance, TransitAboard::new));

    /**
     * The stream codec writes the deck UUID first, then the anchor, and reads them back in the
     * same order.
     */
    public static final StreamCodec<ByteBuf, TransitAboard> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, TransitAboard::deck,
            BlockPos.STREAM_CODEC, TransitAboard::anchor,
            TransitAboard::new);
}
