package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.firearm.FirearmScope;
import com.drarivel.v1.client.renderer.CherryLateGlass;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs Cherry's late pass and the scope capture right after the level is drawn, before the hand,
 * while the main target still holds the level's colour and depth.
 */
@Mixin(GameRenderer.class)
public abstract class LateGlassMixin {

    /**
     * At the head of every render call, before this frame's level pass has run.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void cherry$drainStaleLate(CallbackInfo callback) {
        // Nodes left from a frame whose level pass did not run are dropped, so they are never
        // drawn a frame late and the storage cannot grow.
        CherryLateGlass.drainStale();
    }

    /**
     * Shift AFTER places this just after the level renderer returns, while the main target still
     * holds the level.
     */
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel", shift = At.Shift.AFTER))
    private void cherry$afterLevel(CallbackInfo callback) {
        GameRenderer renderer = (GameRenderer) (Object) this;
        // The late pass goes first, so the scope's copy and the aiming blur include the glass,
        // the panels and the laser beams.
        CherryLateGlass.render(renderer);
        // Capturing before the late pass would leave the glass, panels and beams out of the scope
        // image.
        FirearmScope.capture(renderer);
    }
}
