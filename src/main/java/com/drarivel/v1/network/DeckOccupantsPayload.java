package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Cherry: the riders aboard one vessel. Each entry carries the tread the rider stands on and where
 * their feet are, in the deck's frame.
 */
public record DeckOccupantsPayload(int vehicleId, List<Entry> entries) implements CustomPacketPayload {
    /**
     * The largest number of entries carried, so a malformed or hostile count cannot buffer an
     * unbounded list while decoding.
     */
    public static final int MAX_ENTRIES = 256;

    public static final Type<DeckOccupantsPayload> TYPE = new Type<>(CherryMod.id("deck_occupants"));

    /**
     * Cherry: hand-rolled so the entry count can be capped on write and checked on read; each
     * entry's tread goes through the shared tread codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeckOccupantsPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeVarInt(payload.vehicleId());
                        // Entries past MAX_ENTRIES are silently dropped on write; for example, 300
                        // riders send only the first 256, in list order.
                        int count = Math.min(payload.entries().size(), MAX_ENTRIES);
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            Entry entry = payload.entries().get(i);
                            buf.writeVarInt(entry.entityId());
                            DeckMotionPayload.TREAD_CODEC.encode(buf, entry.tread());
                            buf.writeDouble(entry.x());
                            buf.writeDouble(entry.y());
                            buf.writeDouble(entry.z());
                        }
                    },
                    buf -> {
                        int vehicleId = buf.readVarInt();
                        int count = buf.readVarInt();
                        // The count is checked before allocating, so a count over 256 fails the
                        // decode instead of reserving memory for a bogus size.
                        if (count < 0 || count > MAX_ENTRIES) {
                            throw new IllegalArgumentException(
                                    "deck occupants: " + count + " entries (at most " + MAX_ENTRIES + ")");
                        }
                        // At this point count is known to be between 0 and 256, so the initial
                        // capacity is bounded.
                        List<Entry> entries = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            // Entry fields are read in the same order the encoder writes them: id,
                            // tread, x, y, z.
                            entries.add(new Entry(
                                    buf.readVarInt(),
                                    DeckMotionPayload.TREAD_CODEC.decode(buf),
                                    buf.readDouble(),
                                    buf.readDouble(),
                                    buf.readDouble()));
                        }
                        // The decoded list is made unmodifiable so receivers cannot change the
                        // payload's entries.
                        return new DeckOccupantsPayload(vehicleId, List.copyOf(entries));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** One rider: their entity id, the tread underfoot (or {@link DeckMotionPayload#NO_TREAD}), and where their feet are, in the deck's frame. */
    public record Entry(int entityId, int tread, double x, double y, double z) {
        /** A rider not standing on any tread. */
        public Entry(int entityId, double x, double y, double z) {
            // An entry built this way defaults to the NO_TREAD sentinel.
            this(entityId, DeckMotionPayload.NO_TREAD, x, y, z);
        }

        public Vec3 local() {
            return new Vec3(this.x, this.y, this.z);
        }
    }
}
