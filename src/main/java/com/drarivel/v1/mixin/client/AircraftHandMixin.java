/*
 * Cancels the game renderer's hand pass at its head whenever AircraftCockpit reports a piloted
 * aircraft.
 */
package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.aircraft.AircraftCockpit;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the piloting view free of the held item and arm. */
@Mixin(GameRenderer.class)
public abstract class AircraftHandMixin {

    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void cherry$noHandInTheCockpit(CallbackInfo callback) {
        // A null aircraft means nobody is piloting, so vanilla draws the hand as usual.
        if (AircraftCockpit.pilotedAircraft() != null) callback.cancel();
    }
}
