/*
 * Packs a full set of aircraft control inputs into six bytes for the client-to-server direction
 * and unpacks them back into AircraftControls. of() quantises the control surfaces to about
 * -127..127 and throttle to a percent, and folds brake, reverse, afterburner and three lever
 * states into one flag byte. On the receiving side, controls() and levers() reverse that mapping.
 * The field order in CODEC fixes the wire layout, so reordering it changes what the other side
 * reads.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftControls;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AircraftControlC2SPayload(
        byte pitch,
        byte roll,
        byte yaw,
        byte throttle,
        byte flapStep,
        byte bits) implements CustomPacketPayload {

    public static final int BRAKE = 1 << 0;
    public static final int REVERSE = 1 << 1;
    public static final int AFTERBURNER = 1 << 2;
    // Lever bits, packed from the levers mask (1, 2, 4) passed to of().
    public static final int GEAR_UP = 1 << 3;
    public static final int DOORS_OPEN = 1 << 4;
    public static final int HOOK_DOWN = 1 << 5;
    public static final CustomPacketPayload.Type<AircraftControlC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("aircraft_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AircraftControlC2SPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::pitch,
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::roll,
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::yaw,
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::throttle,
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::flapStep,
                    ByteBufCodecs.BYTE, AircraftControlC2SPayload::bits,
                    AircraftControlC2SPayload::new);

    public static AircraftControlC2SPayload of(AircraftControls c) {
        return of(c, 0);
    }

    public static AircraftControlC2SPayload of(AircraftControls c, int levers) {
        // Brake travels as a single bit, so any brake of 0.5 or more arrives as 1.0 and anything
        // less arrives as 0.0; partial braking is not preserved.
        int bits = (c.brake() >= 0.5 ? BRAKE : 0)
                | (c.reverse() ? REVERSE : 0)
                | (c.afterburner() ? AFTERBURNER : 0)
                | ((levers & 1) != 0 ? GEAR_UP : 0)
                | ((levers & 2) != 0 ? DOORS_OPEN : 0)
                | ((levers & 4) != 0 ? HOOK_DOWN : 0);
        return new AircraftControlC2SPayload(
                surface(c.pitch()),
                surface(c.roll()),
                surface(c.yaw()),
                (byte) Math.round(c.throttle() * 100.0),
                (byte) Math.min(c.flapStep(), Byte.MAX_VALUE),
                (byte) bits);
    }

    public AircraftControls controls() {
        // Decoding divides by the same scales used in of(), so a pitch of 0.5 goes out as 64 and
        // comes back as about 0.504, and the brake bit widens back to 1.0 or 0.0.
        return new AircraftControls(
                pitch / 127.0,
                roll / 127.0,
                yaw / 127.0,
                throttle / 100.0,
                flapStep,
                (bits & BRAKE) != 0 ? 1.0 : 0.0,
                (bits & REVERSE) != 0,
                (bits & AFTERBURNER) != 0);
    }

    /**
     * Rebuilds the 1/2/4 lever mask from the three lever bits, as the inverse of the mask handling
     * in of(); the other bits of the flag byte are ignored.
     */
    public int levers() {
        return ((bits & GEAR_UP) != 0 ? 1 : 0)
                | ((bits & DOORS_OPEN) != 0 ? 2 : 0)
                | ((bits & HOOK_DOWN) != 0 ? 4 : 0);
    }

    /**
     * Maps a surface deflection onto the byte range by scaling with 127; for example, -0.25
     * becomes round(-31.75) = -32.
     */
    private static byte surface(double value) {
        return (byte) Math.round(value * 127.0);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
