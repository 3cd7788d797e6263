/*
 * Pairs an entity id with an astral lift on/off flag, written as a VarInt followed by a boolean. A
 * receiver can therefore apply the state to a specific entity, whereas AstralLiftPayload carries
 * the flag alone.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The astral lift state of the entity with the given id. */
public record AstralLiftStatePayload(int entityId, boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AstralLiftStatePayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("astral_lift_state"));

    /**
     * The id is written before the flag, and both ends rely on that order; a VarInt keeps ids from
     * 0 to 127 to one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AstralLiftStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AstralLiftStatePayload::entityId,
                    ByteBufCodecs.BOOL, AstralLiftStatePayload::active,
                    AstralLiftStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
