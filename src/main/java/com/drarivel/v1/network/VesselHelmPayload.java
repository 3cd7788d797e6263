package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The helm console, server to client: what the hull is doing right now, as
 * opposed to the seat's inputs in {@link VesselControlC2SPayload}.
 */
public record VesselHelmPayload(
        /** The vessel's id; {@link #NOT_AT_THE_HELM} when unseated. */
        int vesselId,
        float heading,
        float speed,
        float rudder,
        float throttle,
        float rateOfTurn,
        boolean hold,
        /** The doors' state, one of the DOORS_ constants. */
        byte doors,
        boolean doorsRefused) implements CustomPacketPayload {

    /** Vessel id used when nobody is at the helm. */
    public static final int NOT_AT_THE_HELM = -1;

    /**
     * Doors states; only the number crosses the wire, so the values must match on both sides.
     */
    public static final byte DOORS_NONE = 0;
    public static final byte DOORS_CLOSED = 1;
    public static final byte DOORS_OPENING = 2;
    public static final byte DOORS_OPEN = 3;
    public static final byte DOORS_CLOSING = 4;

    public static final Type<VesselHelmPayload> TYPE = new Type<>(CherryMod.id("vessel_helm_hud"));
    /**
     * The decode order follows the argument order here; a new field must go in the same slot on
     * both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselHelmPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VesselHelmPayload::vesselId,
            ByteBufCodecs.FLOAT, VesselHelmPayload::heading,
            ByteBufCodecs.FLOAT, VesselHelmPayload::speed,
            ByteBufCodecs.FLOAT, VesselHelmPayload::rudder,
            ByteBufCodecs.FLOAT, VesselHelmPayload::throttle,
            ByteBufCodecs.FLOAT, VesselHelmPayload::rateOfTurn,
            ByteBufCodecs.BOOL, VesselHelmPayload::hold,
            ByteBufCodecs.BYTE, VesselHelmPayload::doors,
            ByteBufCodecs.BOOL, VesselHelmPayload::doorsRefused,
            VesselHelmPayload::new);

    /**
     * The payload sent when the helm is left: all readings zero, hold off, no doors and no
     * refusal.
     */
    public static VesselHelmPayload left() {
        return new VesselHelmPayload(NOT_AT_THE_HELM, 0, 0, 0, 0, 0, false, DOORS_NONE, false);
    }

    /**
     * Only the vessel id marks an empty helm; the other fields are not looked at.
     */
    public boolean atTheHelm() {
        return vesselId != NOT_AT_THE_HELM;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
