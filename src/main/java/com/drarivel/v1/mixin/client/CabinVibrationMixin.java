package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.CabinVibration;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shakes the first-person camera. The shake is added *after* the camera's own
 * update, so it sits on top of the rotation set there; the offset moves along
 * the camera's own axes.
 */
@Mixin(Camera.class)
public abstract class CabinVibrationMixin {

    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void move(float forward, float up, float right);
    @Shadow public abstract float xRot();
    @Shadow public abstract float yRot();
    @Shadow public abstract boolean isDetached();

    @Inject(method = "update", at = @At("TAIL"))
    private void cherry$cabinVibration(DeltaTracker deltaTracker, CallbackInfo ci) {
        // a detached (third-person) camera is left steady
        if (isDetached()) return;
        // The partial tick keeps the shake smooth between game ticks.
        CabinVibration.Shake shake = CabinVibration.current(
                deltaTracker.getGameTimeDeltaPartialTick(false));
        // Null means no shake this frame, and the camera is left exactly as vanilla set it.
        if (shake == null) return;
        // setRotation takes yaw first, then pitch, while the shadows read pitch as xRot and yaw as
        // yRot.
        setRotation(yRot() + shake.yaw(), xRot() + shake.pitch());
        // No forward offset, so the eye does not move through the view direction.
        move(0f, shake.up(), shake.right());
    }
}
