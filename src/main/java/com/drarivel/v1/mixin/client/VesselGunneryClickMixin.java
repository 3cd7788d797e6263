package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.naval.VesselGunneryInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The gunner's clicks: attack fires the railguns and use launches from the VLS while the gunnery
 * input captures the mouse, and vanilla's swing, block breaking and item use are skipped.
 */
@Mixin(Minecraft.class)
abstract class VesselGunneryClickMixin {

    /**
     * Checked at HEAD and cancelled, so no vanilla attack code runs while the mouse is captured;
     * otherwise vanilla runs untouched.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$gunneryFires(CallbackInfoReturnable<Boolean> callback) {
        if (VesselGunneryInput.capturesMouse()) {
            VesselGunneryInput.requestFire();
            // A false return reports that no attack began.
            callback.setReturnValue(false);
        }
    }

    /**
     * Cancelled every call while captured, so a held attack button never keeps breaking blocks.
     */
    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void cherry$gunneryHolds(boolean down, CallbackInfo callback) {
        if (VesselGunneryInput.capturesMouse()) callback.cancel();
    }

    /**
     * The launch is only requested here; cancelling skips vanilla's item use for this click.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void cherry$gunneryLaunches(CallbackInfo callback) {
        if (VesselGunneryInput.capturesMouse()) {
            VesselGunneryInput.requestLaunch();
            callback.cancel();
        }
    }
}
