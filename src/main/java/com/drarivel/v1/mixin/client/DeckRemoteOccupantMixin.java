package com.drarivel.v1.mixin.client;

import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PositionPath;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Drops the incoming position of an occupant whose deck contact is remote, so
 * the synced position does not move it off its place on the deck.
 */
@Mixin(Entity.class)
abstract class DeckRemoteOccupantMixin {

    @ModifyVariable(
            method = "moveOrInterpolateTo(Lnet/minecraft/world/entity/PositionPath;FFZ)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0)
    private @Nullable PositionPath cherry$remoteOccupantKeepsItsDeckPlace(@Nullable PositionPath position) {
        // Entities with no deck contact keep their incoming position.
        DeckContact contact = DeckRegistry.contact((Entity) (Object) this);
        // Returning null replaces the path argument itself, so a remote occupant is not moved to
        // the synced position.
        return contact != null && contact.remote() ? null : position;
    }
}
