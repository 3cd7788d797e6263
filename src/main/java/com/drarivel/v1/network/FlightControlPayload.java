/*
 * bits() folds five key states into one mask, and the codec writes that single byte unchanged. The
 * same constants then let each key be read back by masking, so the sender and the receiver must
 * agree on them.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The held flight keys, packed as a bit set of the KEY_ constants.
 */
public record FlightControlPayload(byte keys) implements CustomPacketPayload {
    /**
     * Each constant is a distinct power of two, so the keys combine by OR without overlapping and
     * use only the low five bits of the byte.
     */
    public static final byte KEY_FORWARD = 1;
    public static final byte KEY_BACK = 2;
    public static final byte KEY_LEFT = 4;
    public static final byte KEY_RIGHT = 8;
    public static final byte KEY_JUMP = 16;

    public static final Type<FlightControlPayload> TYPE = new Type<>(CherryMod.id("flight_control"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightControlPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, FlightControlPayload::keys, FlightControlPayload::new);

    /**
     * Example: with forward and jump held the result is 1 | 16 = 17. A single key is then tested
     * with (keys & KEY_JUMP) != 0, which here is non-zero.
     */
    public static byte bits(boolean forward, boolean back, boolean left, boolean right, boolean jump) {
        return (byte) ((forward ? KEY_FORWARD : 0) | (back ? KEY_BACK : 0) | (left ? KEY_LEFT : 0)
                | (right ? KEY_RIGHT : 0) | (jump ? KEY_JUMP : 0));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
