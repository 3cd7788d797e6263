package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.firearm.FirearmRecoil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies firearm recoil at the head of the mouse handler's accumulated
 * movement pass, once per frame.
 */
@Mixin(MouseHandler.class)
abstract class FirearmRecoilMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "handleAccumulatedMovement", at = @At("HEAD"))
    private void cherry$recoil(CallbackInfo callback) {
        // HEAD runs before the frame's mouse delta is turned into rotation, so recoil and the
        // player's own mouse movement share one pass.
        FirearmRecoil.frame(minecraft);
    }
}
