/*
 * Wraps the fabricator recipe table in one client-bound packet so the whole list can be written to
 * and read from a registry-aware buffer. The codec reuses the recipe type's own stream codec for
 * each element.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.FabricatorRecipes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries the fabricator recipe table to the client.
 */
public record FabricatorRecipesPayload(List<FabricatorRecipes.Recipe> recipes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FabricatorRecipesPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("fabricator_recipes"));
    /**
     * The list codec caps the count at 1024 recipes, so a larger table fails both when written and
     * when read. Decoding rebuilds the record through its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FabricatorRecipesPayload> CODEC = StreamCodec.composite(
            FabricatorRecipes.Recipe.STREAM_CODEC.apply(ByteBufCodecs.list(1024)), FabricatorRecipesPayload::recipes,
            FabricatorRecipesPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
