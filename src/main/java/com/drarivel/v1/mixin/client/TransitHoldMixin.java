package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.transit.ClientTransitHold;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the local player's {@code aiStep} for as long as the transit hold applies. */
@Mixin(LocalPlayer.class)
abstract class TransitHoldMixin {

    @Inject(method = "aiStep", at = @At("HEAD"), cancellable = true)
    private void cherry$holdUntilTheDeckReturns(CallbackInfo ci) {
        // Cancelling at HEAD skips all of aiStep, including movement and input processing, for
        // every tick that holds returns true.
        if (ClientTransitHold.holds((LocalPlayer) (Object) this)) ci.cancel();
    }
}
