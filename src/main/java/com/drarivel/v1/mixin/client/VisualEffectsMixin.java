package com.drarivel.v1.mixin.client;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.hud.VisualEffects;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows the full-screen effect {@link VisualEffects} chose as the game renderer's post effect,
 * {@code assets/cherry/post_effect/<id>.json}.
 */
@Mixin(GameRenderer.class)
public abstract class VisualEffectsMixin {

    /**
     * The renderer's own post effect state, written here directly.
     */
    @Shadow private @Nullable Identifier postEffectId;
    @Shadow private boolean effectActive;

    /**
     * Runs before the frame is drawn, so a changed request is in place for this frame.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void cherry$screenEffect(CallbackInfo callback) {
        Identifier requested = VisualEffects.requested();
        // A null request means Cherry wants no effect shown.
        if (requested != null) {
            // Set on a change only; the same id stays in place from frame to frame.
            if (!requested.equals(postEffectId)) {
                postEffectId = requested;
                // Switched on together with the new id; clearing below leaves this flag as it was.
                effectActive = true;
            }
        } else if (postEffectId != null && CherryMod.MOD_ID.equals(postEffectId.getNamespace())) {
            // Only Cherry's own effect is cleared; a vanilla one, such as a spectated mob's, stays.
            postEffectId = null;
        }
    }
}
