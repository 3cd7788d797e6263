package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.transit.TransitPanelInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the use click so the transit panel can take it before vanilla's
 * item use runs; vanilla's handling is skipped when the panel consumes it.
 */
@Mixin(Minecraft.class)
abstract class TransitPanelUseMixin {

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void cherry$transitPanel(CallbackInfo callback) {
        // Runs before vanilla's use delay and hand checks. A consumed click therefore leaves
        // vanilla's use state untouched.
        if (TransitPanelInput.press((Minecraft) (Object) this)) callback.cancel();
    }
}
