package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Cherry: an authoritative position for one rider, sent in the deck's own frame and naming the
 * {@code tread} it places them on.
 */
public record DeckCorrectionPayload(
        int vehicleId, int tread, double x, double y, double z) implements CustomPacketPayload {
    /**
     * The channel id must match between client and server, or the payload is never delivered.
     */
    public static final Type<DeckCorrectionPayload> TYPE =
            new Type<>(CherryMod.id("deck_correction"));

    /**
     * The field order here is the wire order, and both sides must agree on it; tread uses the
     * shifted tread codec so NO_TREAD travels as 0.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeckCorrectionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DeckCorrectionPayload::vehicleId,
                    DeckMotionPayload.TREAD_CODEC, DeckCorrectionPayload::tread,
                    ByteBufCodecs.DOUBLE, DeckCorrectionPayload::x,
                    ByteBufCodecs.DOUBLE, DeckCorrectionPayload::y,
                    ByteBufCodecs.DOUBLE, DeckCorrectionPayload::z,
                    DeckCorrectionPayload::new);

    /** A correction for a rider not on a tread. */
    public DeckCorrectionPayload(int vehicleId, double x, double y, double z) {
        // Corrections with no tread carry the same -1 sentinel that DeckMotionPayload uses.
        this(vehicleId, DeckMotionPayload.NO_TREAD, x, y, z);
    }

    /** The true feet in the deck's frame, on {@code tread} (or off every tread). */
    public static DeckCorrectionPayload to(int vehicleId, int tread, Vec3 local) {
        // The local vector is split into x, y and z, since Vec3 has no codec in this composite.
        return new DeckCorrectionPayload(vehicleId, tread, local.x, local.y, local.z);
    }

    /** The corrected position in the deck's frame. */
    public Vec3 local() {
        return new Vec3(this.x, this.y, this.z);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
