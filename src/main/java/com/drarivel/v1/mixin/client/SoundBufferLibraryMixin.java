package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.sound.MoonAcoustics;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.audio.SoundBuffer;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The client half of the vacuum muffling: while {@link MoonAcoustics} reports
 * muffling, complete buffers come from its muffled source and streams are
 * wrapped by it; otherwise buffers and streams are left untouched.
 */
@Mixin(SoundBufferLibrary.class)
public abstract class SoundBufferLibraryMixin {

    @Shadow @Final private ResourceProvider resourceManager;

    @Inject(method = "getCompleteBuffer", at = @At("HEAD"), cancellable = true)
    private void cherry$vacuumBuffer(Identifier path,
                                     CallbackInfoReturnable<CompletableFuture<SoundBuffer>> cir) {
        if (MoonAcoustics.muffling()) {
            // The muffled future is returned without calling vanilla's loader, so vanilla's cache
            // of complete buffers is bypassed while muffling is on.
            cir.setReturnValue(MoonAcoustics.muffledBuffer(resourceManager, path));
        }
    }

    @ModifyReturnValue(method = "getStream", at = @At("RETURN"))
    private CompletableFuture<AudioStream> cherry$vacuumStream(
            CompletableFuture<AudioStream> stream) {
        // Muffling is checked when the stream is requested, but the wrapper runs only once the
        // stream future completes.
        return MoonAcoustics.muffling() ? stream.thenApply(MoonAcoustics::muffle) : stream;
    }

    /** Clears the muffled buffers whenever the library clears its own. */
    @Inject(method = "clear", at = @At("TAIL"))
    private void cherry$clearVacuumBuffers(CallbackInfo ci) {
        // Runs at TAIL, after vanilla has cleared its own buffers.
        MoonAcoustics.clear();
    }
}
