package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Cherry: a boarded player's pose to the server, in the deck's frame. A payload with
 * {@link #vehicleId} {@link #NOT_ABOARD} tells the server the player has left the deck.
 *
 * <p>{@code tread} names the tread the player is standing on, or {@link #NO_TREAD} when they are
 * off every tread.
 */
public record DeckMotionPayload(
        int vehicleId, int tread, double x, double y, double z, float localYaw, boolean onGround)
        implements CustomPacketPayload {
    /** Sentinel {@link #vehicleId} for a player who stands on the world, not a vessel. */
    public static final int NOT_ABOARD = -1;

    /** Sentinel {@link #tread}: off every tread. */
    public static final int NO_TREAD = -1;

    /**
     * Shifted up by one on the wire, so the {@link #NO_TREAD} sentinel of {@code -1} is sent as
     * {@code 0}.
     */
    static final StreamCodec<ByteBuf, Integer> TREAD_CODEC = ByteBufCodecs.VAR_INT.map(
            wire -> wire - 1,
            tread -> tread + 1);

    /**
     * The channel id must match on both sides.
     */
    public static final Type<DeckMotionPayload> TYPE = new Type<>(CherryMod.id("deck_motion"));

    /**
     * The wire order is vehicleId, tread, then x, y, z, yaw and onGround; changing it breaks older
     * peers.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DeckMotionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DeckMotionPayload::vehicleId,
                    TREAD_CODEC, DeckMotionPayload::tread,
                    ByteBufCodecs.DOUBLE, DeckMotionPayload::x,
                    ByteBufCodecs.DOUBLE, DeckMotionPayload::y,
                    ByteBufCodecs.DOUBLE, DeckMotionPayload::z,
                    ByteBufCodecs.FLOAT, DeckMotionPayload::localYaw,
                    ByteBufCodecs.BOOL, DeckMotionPayload::onGround,
                    DeckMotionPayload::new);

    /** A pose standing on no tread. */
    public DeckMotionPayload(
            int vehicleId, double x, double y, double z, float localYaw, boolean onGround) {
        // Callers that do not track treads get NO_TREAD by default.
        this(vehicleId, NO_TREAD, x, y, z, localYaw, onGround);
    }

    /** A pose standing on no tread in {@code vehicleId}'s frame. */
    public static DeckMotionPayload aboard(
            int vehicleId, Vec3 local, float localYaw, boolean onGround) {
        // This delegates with NO_TREAD so every pose is built through one path.
        return aboard(vehicleId, NO_TREAD, local, localYaw, onGround);
    }

    /** A pose standing on {@code tread} in {@code vehicleId}'s frame. */
    public static DeckMotionPayload aboard(
            int vehicleId, int tread, Vec3 local, float localYaw, boolean onGround) {
        return new DeckMotionPayload(vehicleId, tread, local.x, local.y, local.z, localYaw, onGround);
    }

    /** The "left the deck" sentinel. */
    public static DeckMotionPayload leftTheDeck() {
        // The coordinates, yaw and ground flag carry no meaning here; the receiver should check
        // vehicleId == NOT_ABOARD first.
        return new DeckMotionPayload(NOT_ABOARD, 0.0, 0.0, 0.0, 0.0F, false);
    }

    /** The pose in the deck's frame. */
    public Vec3 local() {
        // A new Vec3 is built on each call, with no cached value.
        return new Vec3(this.x, this.y, this.z);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
