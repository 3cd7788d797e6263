/*
 * While the aircraft input claims the attack, vanilla attack handling is stopped at its head: a
 * fresh click returns false before running, and holding the button is skipped entirely while
 * piloting.
 */
package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.aircraft.AircraftInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
abstract class AircraftAttackMixin {

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$pilotFires(CallbackInfoReturnable<Boolean> callback) {
        if (AircraftInput.captureAttack()) {
            // Setting the result cancels the rest of startAttack, so vanilla reports that no
            // attack happened.
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$pilotHolds(boolean down, CallbackInfo callback) {
        if (AircraftInput.piloting()) {
            callback.cancel();
        }
    }
}
