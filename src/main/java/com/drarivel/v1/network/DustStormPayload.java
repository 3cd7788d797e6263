/*
 * Carries a dust storm's start and end as a two-field record, registered clientbound, with both
 * longs written as VAR_LONG in that order.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Cherry: the start and end of a dust storm. */
public record DustStormPayload(long start, long end) implements CustomPacketPayload {
    public static final Type<DustStormPayload> TYPE = new Type<>(CherryMod.id("dust_storm"));

    /**
     * VAR_LONG keeps small non-negative values short on the wire, but a negative value costs the
     * full ten bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DustStormPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            DustStormPayload::start,
            ByteBufCodecs.VAR_LONG,
            DustStormPayload::end,
            DustStormPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
