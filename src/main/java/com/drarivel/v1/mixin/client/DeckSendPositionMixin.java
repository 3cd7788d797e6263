package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.deck.ClientDeck;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@code ClientDeck} act at the head of {@code sendPosition}, before the
 * local player's movement packet goes out.
 */
@Mixin(LocalPlayer.class)
abstract class DeckSendPositionMixin {

    @Inject(method = "sendPosition", at = @At("HEAD"))
    private void cherry$sendDeckMotionFirst(CallbackInfo ci) {
        // Runs before any vanilla check in sendPosition, so ClientDeck acts even on ticks where
        // vanilla ends up sending nothing.
        ClientDeck.beforeSendPosition((LocalPlayer) (Object) this);
    }
}
