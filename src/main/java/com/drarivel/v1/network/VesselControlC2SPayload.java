/*
 * Packs helm, throttle, hold and door input for one vessel, named by UUID, into a compact payload.
 * The of() factories clamp the double inputs and turn them into signed bytes. helmFraction() and
 * throttleFraction() convert those bytes back, so a value round-trips only to the precision of its
 * step.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Helm input from the client for one vessel. */
public record VesselControlC2SPayload(
        UUID vessel,
        byte helm,
        byte throttle,
        boolean hold,
        /** Door switch, clamped to -1..1. */
        byte doors) implements CustomPacketPayload {

    public static final Type<VesselControlC2SPayload> TYPE = new Type<>(CherryMod.id("vessel_control"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselControlC2SPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, VesselControlC2SPayload::vessel,
            ByteBufCodecs.BYTE, VesselControlC2SPayload::helm,
            ByteBufCodecs.BYTE, VesselControlC2SPayload::throttle,
            ByteBufCodecs.BOOL, VesselControlC2SPayload::hold,
            ByteBufCodecs.BYTE, VesselControlC2SPayload::doors,
            VesselControlC2SPayload::new);

    public static VesselControlC2SPayload of(UUID vessel, double helmFraction, double throttle, boolean hold) {
        // Without a door argument the switch defaults to -1.
        return of(vessel, helmFraction, throttle, hold, -1);
    }

    public static VesselControlC2SPayload of(UUID vessel, double helmFraction, double throttle, boolean hold, int doors) {
        // Throttle is scaled by 100 and helm by 127. Example: a throttle of 0.456 becomes
        // round(45.6) = 46 and reads back as 0.46, while a helm of -2.0 clamps to -1 and becomes
        // -127. Doors are clamped to -1..1, so an input of 5 is sent as 1.
        return new VesselControlC2SPayload(vessel, fraction(helmFraction),
                (byte) Math.round(clamp(throttle) * 100), hold, (byte) Math.max(-1, Math.min(1, doors)));
    }

    /** @return the helm setting as a -1..1 fraction */
    public double helmFraction() {
        return helm / 127.0;
    }

    /** @return the throttle setting as a -1..1 fraction */
    public double throttleFraction() {
        // Divides by 100 to match the scale used in of(). A decoded byte outside -100..100 reads
        // back outside -1..1.
        return throttle / 100.0;
    }

    private static byte fraction(double value) {
        // Math.round returns a long here and the cast narrows it. Clamping first keeps the result
        // within -127..127, so the narrowing never wraps.
        return (byte) Math.round(clamp(value) * 127.0);
    }

    private static double clamp(double value) {
        return Math.max(-1.0, Math.min(1.0, value));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
