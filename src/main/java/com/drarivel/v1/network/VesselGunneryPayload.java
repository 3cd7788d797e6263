package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The gunnery console, server to client: the laying angles of both guns,
 * reload state, the track bank's target and lock, and the radar contacts.
 */
public record VesselGunneryPayload(
        /** The vessel's id; {@link #NOT_AT_THE_STATION} when unseated. */
        int vesselId,
        float azimuthA,
        float elevationA,
        float azimuthB,
        float elevationB,
        byte flags,
        int reload,
        int vlsReload,
        float hatch,
        byte radarPhase,
        /** The target id, or -1. */
        int target,
        byte lockPercent,
        List<Contact> contacts) implements CustomPacketPayload {

    /**
     * A radar contact; id is a var-int, and the three angle and range floats are sent at full
     * precision.
     */
    public record Contact(int id, float bearing, float elevation, float range) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Contact> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Contact::id,
                ByteBufCodecs.FLOAT, Contact::bearing,
                ByteBufCodecs.FLOAT, Contact::elevation,
                ByteBufCodecs.FLOAT, Contact::range,
                Contact::new);
    }

    /** Vessel id used when nobody is at the station. */
    public static final int NOT_AT_THE_STATION = -1;

    /** Flag bit: the guns are laid. */
    public static final byte LAID = 1;

    /** Flag bit: the guns are out of their arc. */
    public static final byte OUT_OF_ARC = 2;

    /** Upper bound the codec accepts for the contact list. */
    public static final int MAX_CONTACTS = 16;

    public static final Type<VesselGunneryPayload> TYPE = new Type<>(CherryMod.id("vessel_gunnery_hud"));
    /**
     * Target is a fixed INT rather than a var-int, so its -1 for no target takes four bytes
     * instead of five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselGunneryPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VesselGunneryPayload::vesselId,
            ByteBufCodecs.FLOAT, VesselGunneryPayload::azimuthA,
            ByteBufCodecs.FLOAT, VesselGunneryPayload::elevationA,
            ByteBufCodecs.FLOAT, VesselGunneryPayload::azimuthB,
            ByteBufCodecs.FLOAT, VesselGunneryPayload::elevationB,
            ByteBufCodecs.BYTE, VesselGunneryPayload::flags,
            ByteBufCodecs.VAR_INT, VesselGunneryPayload::reload,
            ByteBufCodecs.VAR_INT, VesselGunneryPayload::vlsReload,
            ByteBufCodecs.FLOAT, VesselGunneryPayload::hatch,
            ByteBufCodecs.BYTE, VesselGunneryPayload::radarPhase,
            ByteBufCodecs.INT, VesselGunneryPayload::target,
            ByteBufCodecs.BYTE, VesselGunneryPayload::lockPercent,
            Contact.CODEC.apply(ByteBufCodecs.list(MAX_CONTACTS)), VesselGunneryPayload::contacts,
            VesselGunneryPayload::new);

    public VesselGunneryPayload {
        // Holds an immutable copy of the list. Decoding refuses more than MAX_CONTACTS contacts,
        // but this constructor does not check the count.
        contacts = List.copyOf(contacts);
    }

    public static VesselGunneryPayload left() {
        // Everything is zeroed, with target -1 and no contacts, so the client shows an empty
        // console.
        return new VesselGunneryPayload(NOT_AT_THE_STATION, 0, 0, 0, 0, (byte) 0, 0, 0, 0, (byte) 0,
                -1, (byte) 0, List.of());
    }

    public boolean atTheStation() {
        return vesselId != NOT_AT_THE_STATION;
    }

    /**
     * Flags is a bit set, so the guns can be laid and out of arc in the same packet.
     */
    public boolean laid() {
        return (flags & LAID) != 0;
    }

    public boolean outOfArc() {
        return (flags & OUT_OF_ARC) != 0;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
