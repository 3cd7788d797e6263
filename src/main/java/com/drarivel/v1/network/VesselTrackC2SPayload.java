/*
 * Defines the client-to-server track command: a one-byte action plus a world X/Z pair, registered
 * under the "vessel_track" id. The factories fill in the action, and CODEC writes and reads the
 * three fields in declaration order.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server track command. {@link #ADD} carries a world XZ position;
 * {@link #CLEAR}, {@link #ENGAGE} and {@link #DISENGAGE} send zero coordinates.
 */
public record VesselTrackC2SPayload(byte action, double x, double z) implements CustomPacketPayload {
    /**
     * The action values. The codec reads any byte, so a decoded payload may carry a value outside
     * these four.
     */
    public static final byte ADD = 0;
    public static final byte CLEAR = 1;
    public static final byte ENGAGE = 2;
    public static final byte DISENGAGE = 3;

    public static final CustomPacketPayload.Type<VesselTrackC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("vessel_track"));

    /**
     * The pair order sets the wire layout: one byte, then two 8-byte doubles, for 17 bytes.
     * Reordering the pairs breaks compatibility with the other side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselTrackC2SPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, VesselTrackC2SPayload::action,
            ByteBufCodecs.DOUBLE, VesselTrackC2SPayload::x,
            ByteBufCodecs.DOUBLE, VesselTrackC2SPayload::z,
            VesselTrackC2SPayload::new);

    public static VesselTrackC2SPayload add(double x, double z) {
        return new VesselTrackC2SPayload(ADD, x, z);
    }

    /**
     * Zeroes both coordinates whatever the action, so of(ADD) asks to add the point (0, 0).
     */
    public static VesselTrackC2SPayload of(byte action) {
        return new VesselTrackC2SPayload(action, 0, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
