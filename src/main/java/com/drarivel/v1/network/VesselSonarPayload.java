/*
 * Sends the sonar board for one vessel to the client: a ping value, a range and up to 24 contacts,
 * each with its kind, bearing, range and depth. left() builds the payload for an empty station,
 * using the sentinel vessel id and no contacts. atTheStation() tells the two cases apart by that
 * id alone.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The sonar board, server to client: the contacts the sonar currently holds.
 */
public record VesselSonarPayload(
        /** The vessel's id; {@link #NOT_AT_THE_STATION} when unseated. */
        int vesselId,
        int ping,
        float range,
        List<Contact> contacts) implements CustomPacketPayload {

    /** Contact kinds. */
    public static final byte VESSEL = 0;
    /**
     * The kind codes travel as each contact's kind byte. The codec does not check them, so any
     * byte value decodes.
     */
    public static final byte SUBMERGED = 1;
    public static final byte SURFACE = 2;

    /** Vessel id used when nobody is at the station. */
    public static final int NOT_AT_THE_STATION = -1;

    /** Upper bound the codec accepts for the contact list. */
    public static final int MAX_CONTACTS = 24;

    /**
     * Each contact is written as a VarInt id, one kind byte and three floats, in the order of its
     * components.
     */
    public record Contact(int id, byte kind, float bearing, float range, float depth) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Contact> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Contact::id,
                ByteBufCodecs.BYTE, Contact::kind,
                ByteBufCodecs.FLOAT, Contact::bearing,
                ByteBufCodecs.FLOAT, Contact::range,
                ByteBufCodecs.FLOAT, Contact::depth,
                Contact::new);
    }

    public static final Type<VesselSonarPayload> TYPE = new Type<>(CherryMod.id("vessel_sonar"));
    /**
     * The contact list codec rejects more than MAX_CONTACTS entries, both when writing and when
     * reading.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselSonarPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VesselSonarPayload::vesselId,
            ByteBufCodecs.VAR_INT, VesselSonarPayload::ping,
            ByteBufCodecs.FLOAT, VesselSonarPayload::range,
            Contact.CODEC.apply(ByteBufCodecs.list(MAX_CONTACTS)), VesselSonarPayload::contacts,
            VesselSonarPayload::new);

    public VesselSonarPayload {
        // Stores an unmodifiable copy, so the caller cannot change the contacts after
        // construction. A null element throws.
        contacts = List.copyOf(contacts);
    }

    public static VesselSonarPayload left() {
        // Uses the sentinel id with a ping and range of zero and an empty contact list.
        return new VesselSonarPayload(NOT_AT_THE_STATION, 0, 0, List.of());
    }

    public boolean atTheStation() {
        // Only -1 counts as unseated. Every other id, including 0, counts as at the station.
        return vesselId != NOT_AT_THE_STATION;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
