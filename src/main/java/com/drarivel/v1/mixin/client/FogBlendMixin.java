/*
 * Hooks the end of vanilla fog setup and passes the finished FogData to two client effects:
 * height-based space fog, then dust storm fog.
 */
package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.hud.DustStormClient;
import com.drarivel.v1.client.renderer.SpaceSky;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the fog vanilla has set up: blended by camera height toward space,
 * then by the dust storm.
 */
@Mixin(FogRenderer.class)
public abstract class FogBlendMixin {

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void cherry$thinningAtmosphere(Camera camera, int renderDistance,
                                           DeltaTracker deltaTracker, float partialTick,
                                           ClientLevel level, CallbackInfoReturnable<FogData> cir) {
        // The return value is not replaced, and both calls get the same FogData object, so the
        // dust storm step works on whatever the height blend left in it.
        SpaceSky.blendFog(level, camera.position().y, cir.getReturnValue());
        DustStormClient.blendFog(level, partialTick, cir.getReturnValue());
    }
}
