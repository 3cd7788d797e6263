/*
 * Sends a body selector byte and a launch flag, encoded as one byte followed by a boolean.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * body travels as a single byte, so at most 256 distinct values can be told apart.
 */
public record StellarNavigationPayload(byte body, boolean launch) implements CustomPacketPayload {
    public static final Type<StellarNavigationPayload> TYPE = new Type<>(CherryMod.id("stellar_navigation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StellarNavigationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, StellarNavigationPayload::body,
            ByteBufCodecs.BOOL, StellarNavigationPayload::launch,
            StellarNavigationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
