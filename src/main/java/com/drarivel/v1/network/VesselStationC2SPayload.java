package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** From the client to the server: {@code true} takes a station,
 * {@code false} leaves the one held. */
public record VesselStationC2SPayload(boolean take) implements CustomPacketPayload {
    /**
     * One flag carries both directions of the request, so there is no separate leave packet.
     */
    public static final Type<VesselStationC2SPayload> TYPE = new Type<>(CherryMod.id("vessel_station"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselStationC2SPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, VesselStationC2SPayload::take, VesselStationC2SPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
