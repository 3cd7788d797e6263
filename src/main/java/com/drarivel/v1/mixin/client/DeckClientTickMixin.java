/*
 * Gives the client deck logic a hook that runs once for each ticked top-level entity in the client
 * level.
 */
package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.deck.ClientDeck;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands every ticked non-passenger entity to {@code ClientDeck} after its tick. */
@Mixin(ClientLevel.class)
abstract class DeckClientTickMixin {

    /**
     * TAIL places the call after vanilla has finished ticking the entity, and passengers are not
     * handed over by this hook.
     */
    @Inject(method = "tickNonPassenger", at = @At("TAIL"))
    private void cherry$afterEntityTick(Entity entity, CallbackInfo ci) {
        ClientDeck.afterEntityTick(entity);
    }
}
