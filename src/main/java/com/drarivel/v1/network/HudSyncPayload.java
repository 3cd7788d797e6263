/*
 * Sends one snapshot of an entity's flight telemetry to the client, stamped with the entity id and
 * the game time. The codec is hand-written: write() and read() must walk all fourteen fields in
 * the same order and with the same widths. The buffer carries no field names or tags, so a
 * mismatch shifts every field that follows.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Raw telemetry for the HUD; the client does all formatting.
 */
public record HudSyncPayload(
        int entityId,
        long gameTime,
        byte phase,
        int phaseTicks,
        float altitude,
        float verticalSpeed,
        int fuel,
        float attitudePitch,
        float attitudeYaw,
        float targetPitch,
        float targetYaw,
        float quality,
        float windowMeanQuality,
        float groundAltitude) implements CustomPacketPayload {

    public static final Type<HudSyncPayload> TYPE = new Type<>(CherryMod.id("hud_sync"));
    /**
     * Pairs the encoder and decoder below. If a field's type or position changes in one of them
     * but not in the other, every later field is misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HudSyncPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload), buffer -> read(buffer));

    private static void write(RegistryFriendlyByteBuf buffer, HudSyncPayload payload) {
        // The counters use VarInt, so small non-negative values take fewer bytes. A negative value
        // still round-trips but takes five bytes.
        buffer.writeVarInt(payload.entityId);
        buffer.writeLong(payload.gameTime);
        buffer.writeByte(payload.phase);
        buffer.writeVarInt(payload.phaseTicks);
        buffer.writeFloat(payload.altitude);
        buffer.writeFloat(payload.verticalSpeed);
        buffer.writeVarInt(payload.fuel);
        buffer.writeFloat(payload.attitudePitch);
        buffer.writeFloat(payload.attitudeYaw);
        buffer.writeFloat(payload.targetPitch);
        buffer.writeFloat(payload.targetYaw);
        buffer.writeFloat(payload.quality);
        buffer.writeFloat(payload.windowMeanQuality);
        buffer.writeFloat(payload.groundAltitude);
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads consume the fields in the
     * same order that write() emitted them.
     */
    private static HudSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new HudSyncPayload(
                buffer.readVarInt(), buffer.readLong(), buffer.readByte(), buffer.readVarInt(),
                buffer.readFloat(), buffer.readFloat(), buffer.readVarInt(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
