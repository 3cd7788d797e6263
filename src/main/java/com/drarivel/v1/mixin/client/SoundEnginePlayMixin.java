package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.sound.MoonAcoustics;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brackets the sound engine's play call, so {@code MoonAcoustics} knows which
 * sound instance is being played while the engine fetches its buffers and
 * streams mid-call.
 */
@Mixin(SoundEngine.class)
public abstract class SoundEnginePlayMixin {

    @Inject(method = "play", at = @At("HEAD"))
    private void cherry$beginPlay(SoundInstance sound,
                                  CallbackInfoReturnable<?> cir) {
        // Marks the start of the play call. Any buffer or stream that is fetched before endPlay is
        // tied to this sound.
        MoonAcoustics.beginPlay(sound);
    }

    @Inject(method = "play", at = @At("RETURN"))
    private void cherry$endPlay(SoundInstance sound,
                                CallbackInfoReturnable<?> cir) {
        // RETURN covers every return path but not a thrown exception. If play throws, the sound
        // marked at begin stays in place.
        MoonAcoustics.endPlay();
    }
}
