/*
 * Carries a client-to-server assist input made of a yaw and pitch as floats, a lever value and a
 * flag byte, written in declaration order. Callers build it through of(), which turns a 0-1 lever
 * into a whole percent. The receiver reads it back through leverFraction() and stop().
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AircraftAssistC2SPayload(
        float yaw,
        float pitch,
        byte lever,
        byte bits) implements CustomPacketPayload {

    /**
     * STOP is the only flag bit defined, and stop() ignores every other bit of the flag byte.
     */
    public static final int STOP = 1 << 0;

    public static final CustomPacketPayload.Type<AircraftAssistC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("aircraft_assist"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AircraftAssistC2SPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, AircraftAssistC2SPayload::yaw,
                    ByteBufCodecs.FLOAT, AircraftAssistC2SPayload::pitch,
                    ByteBufCodecs.BYTE, AircraftAssistC2SPayload::lever,
                    ByteBufCodecs.BYTE, AircraftAssistC2SPayload::bits,
                    AircraftAssistC2SPayload::new);

    public static AircraftAssistC2SPayload of(
            float yaw, float pitch, double lever, boolean stop) {
        // The lever is clamped to 0-1 before scaling, so 0.437 becomes round(43.7) = 44 and any
        // value above 1 becomes 100, which always fits in a signed byte.
        return new AircraftAssistC2SPayload(
                yaw, pitch,
                (byte) Math.round(Math.clamp(lever, 0.0D, 1.0D) * 100.0D),
                (byte) (stop ? STOP : 0));
    }

    public double leverFraction() {
        // Clamping again covers a received byte outside 0-100: a byte of -5 yields 0, and 44
        // yields 0.44.
        return Math.clamp(lever / 100.0D, 0.0D, 1.0D);
    }

    public boolean stop() {
        return (bits & STOP) != 0;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
