package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.firearm.FirearmAdsPoses;
import com.drarivel.v1.client.firearm.FirearmAim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zooms the local player's field of view while aiming down sights. Only the
 * local player's own aim has state, and the FOV effect scale option still
 * scales the zoom.
 */
@Mixin(AbstractClientPlayer.class)
abstract class FirearmFovMixin {

    @Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
    private void cherry$aimZoom(boolean firstPerson, float fovEffectScale,
                                CallbackInfoReturnable<Float> callback) {
        // Other players' FOV is left unchanged.
        if (((Object) this) != Minecraft.getInstance().player) return;
        String type = FirearmAim.type();
        // A type with no ADS pose gives no zoom.
        FirearmAdsPoses.Pose pose = type == null ? null : FirearmAdsPoses.BY_TYPE.get(type);
        // Progress is read at a fixed 1f rather than the frame's partial tick.
        float aim = FirearmAim.progress(1f);
        if (pose == null || aim <= 0f) return;
        // With pose.fov 0.5, aim 1 and scale 1, zoom is 0.5. At scale 0 it is always 1, so the FOV
        // effect option can switch the zoom off.
        float zoom = Mth.lerp(fovEffectScale, 1f, Mth.lerp(aim, 1f, pose.fov()));
        // Multiplies vanilla's result, so sprint and other FOV effects still apply on top.
        callback.setReturnValue(callback.getReturnValue() * zoom);
    }
}
