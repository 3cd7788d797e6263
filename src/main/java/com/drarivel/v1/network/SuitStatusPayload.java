/*
 * Carries a single exposure flag in a payload whose codec writes just one boolean.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SuitStatusPayload(boolean exposed) implements CustomPacketPayload {
    public static final Type<SuitStatusPayload> TYPE = new Type<>(CherryMod.id("suit_status"));
    /**
     * Decoding rebuilds the record from that one flag through its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SuitStatusPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SuitStatusPayload::exposed, SuitStatusPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
