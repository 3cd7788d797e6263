/*
 * Encodes a platform id and a landing index as two VarInts, in that order, under the
 * cargo_lift_control id. Nothing in the record checks either number, so any range check falls to
 * the code that handles the payload.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: set the landing of a cargo lift platform. */
public record CargoLiftControlC2SPayload(int platformId, int landing)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CargoLiftControlC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("cargo_lift_control"));

    /**
     * VarInt encoding takes one byte for values 0-127 and five bytes for any negative value, so a
     * landing of 3 costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CargoLiftControlC2SPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CargoLiftControlC2SPayload::platformId,
                    ByteBufCodecs.VAR_INT, CargoLiftControlC2SPayload::landing,
                    CargoLiftControlC2SPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
