/*
 * While FirearmInput reports the player armed, vanilla attack handling is shut off at both entry
 * points: the first click returns false before running, and the held-button path is cancelled.
 */
package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.firearm.FirearmInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
abstract class FirearmAttackMixin {

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$firearmTrigger(CallbackInfoReturnable<Boolean> callback) {
        // Returning false here cancels the body of startAttack, so the vanilla attack code does
        // not run for this click.
        if (FirearmInput.armed()) callback.setReturnValue(false);
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$firearmHold(boolean down, CallbackInfo callback) {
        if (FirearmInput.armed()) callback.cancel();
    }
}
