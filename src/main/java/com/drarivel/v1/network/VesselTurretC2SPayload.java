/*
 * Defines the client-to-server turret command: a requested aim angle pair and two action flags,
 * registered under the "vessel_turret" id and encoded field by field through CODEC.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: the requested turret aim (azimuth / elevation) plus the
 * "fire" and "launch" flags.
 */
public record VesselTurretC2SPayload(float azimuth, float elevation, boolean fire, boolean launch)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VesselTurretC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("vessel_turret"));

    /**
     * The wire layout is two 4-byte floats followed by two one-byte booleans, 10 bytes in total.
     * Swapping the azimuth and elevation pairs would silently exchange the angles on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselTurretC2SPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, VesselTurretC2SPayload::azimuth,
            ByteBufCodecs.FLOAT, VesselTurretC2SPayload::elevation,
            ByteBufCodecs.BOOL, VesselTurretC2SPayload::fire,
            ByteBufCodecs.BOOL, VesselTurretC2SPayload::launch,
            VesselTurretC2SPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
