/*
 * Carries a single action code from client to server as one raw byte, through a codec typed on the
 * plain ByteBuf. The receiver compares that byte against the constants below.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// Weapon input plus radar mode switching.
public record AircraftWeaponC2SPayload(byte action) implements CustomPacketPayload {

    /**
     * Action codes are whole values compared for equality, not bit flags; 0 and any code above 3
     * have no constant here.
     */
    public static final byte FIRE = 1;
    public static final byte CYCLE_TARGET = 2;
    public static final byte RADAR_MODE = 3;

    public static final CustomPacketPayload.Type<AircraftWeaponC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("aircraft_weapon"));

    public static final StreamCodec<ByteBuf, AircraftWeaponC2SPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BYTE, AircraftWeaponC2SPayload::action,
                    AircraftWeaponC2SPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
