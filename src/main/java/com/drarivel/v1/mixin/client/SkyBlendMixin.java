package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.renderer.SpaceSky;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blends the sky toward space by camera height. Runs after
 * {@code extractRenderState} so the render state already holds vanilla's
 * values.
 *
 * Also skips the vanilla moon whenever {@code SpaceSky} says it is hidden.
 */
@Mixin(SkyRenderer.class)
public abstract class SkyBlendMixin {

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void cherry$blendToSpace(ClientLevel level, float partialTick,
                                     Camera camera, SkyRenderState state, CallbackInfo ci) {
        // Works on the finished vanilla state, so any sky value that blendSky does not change
        // keeps vanilla's value.
        SpaceSky.blendSky(level, camera.position().y, state);
    }

    @Inject(method = "renderMoon", at = @At("HEAD"), cancellable = true)
    private void cherry$earthInsteadOfTheMoon(RenderPass pass, MoonPhase phase, float alpha,
                                              PoseStack poseStack, CallbackInfo ci) {
        // Only the moon is skipped; the sun and stars still render.
        if (SpaceSky.hidesVanillaMoon()) ci.cancel();
    }
}
