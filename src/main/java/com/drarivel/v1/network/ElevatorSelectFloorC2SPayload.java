/*
 * Carries a floor choice from the client: the cabin's id and the chosen floor, both varints. The
 * server receiver hands them to the cabin entity along with the sender.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Cherry: the rider chose a floor in the cabin's panel, naming the cabin by its id.
 */
public record ElevatorSelectFloorC2SPayload(int cabinId, int floor) implements CustomPacketPayload {
    public static final Type<ElevatorSelectFloorC2SPayload> TYPE = new Type<>(CherryMod.id("elevator_select_floor"));

    /**
     * The field order in composite fixes the wire layout, cabinId first and floor second; swapping
     * them would misread both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ElevatorSelectFloorC2SPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ElevatorSelectFloorC2SPayload::cabinId,
            ByteBufCodecs.VAR_INT,
            ElevatorSelectFloorC2SPayload::floor,
            ElevatorSelectFloorC2SPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
