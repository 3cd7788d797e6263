/*
 * Sends one firearm action from client to server as a single byte holding one of the four action
 * codes.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FirearmActionC2SPayload(byte action) implements CustomPacketPayload {
    /**
     * The action codes run from 1 to 4. The codec writes the byte exactly as given, so a value
     * outside that range is carried unchanged.
     */
    public static final byte TRIGGER_HELD = 1;
    public static final byte TRIGGER_RELEASED = 2;
    public static final byte RELOAD = 3;
    public static final byte INSPECT = 4;

    public static final Type<FirearmActionC2SPayload> TYPE = new Type<>(CherryMod.id("firearm_action"));
    /**
     * On the wire the payload is exactly one byte, the action code.
     */
    public static final StreamCodec<ByteBuf, FirearmActionC2SPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, FirearmActionC2SPayload::action, FirearmActionC2SPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
