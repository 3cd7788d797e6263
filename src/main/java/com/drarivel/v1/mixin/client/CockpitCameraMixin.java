package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.CockpitState;

import net.minecraft.client.CameraType;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces first person while sealed in a cockpit. Only the returned value is
 * replaced; the player's saved camera preference is untouched, so it resumes
 * the moment they leave.
 */
@Mixin(Options.class)
public abstract class CockpitCameraMixin {

    @Inject(method = "getCameraType", at = @At("RETURN"), cancellable = true)
    private void cherry$sealedCockpit(CallbackInfoReturnable<CameraType> cir) {
        // Injected at RETURN, so every caller of getCameraType gets first person, including the
        // code that cycles the view.
        if (CockpitState.forcesFirstPerson()) cir.setReturnValue(CameraType.FIRST_PERSON);
    }
}
