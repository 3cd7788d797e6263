/*
 * Carries one on/off flag for the astral lift as a single boolean under the astral_lift id. The
 * payload holds no entity id, so the handler has to decide which entity the flag applies to.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AstralLiftPayload(boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AstralLiftPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("astral_lift"));

    /**
     * The boolean is the only field, so the encoded payload is one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AstralLiftPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, AstralLiftPayload::active,
                    AstralLiftPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
