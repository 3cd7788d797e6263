package com.drarivel.v1.mixin.client;

import com.drarivel.v1.client.naval.VesselHelmInput;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Empties keyboard movement input at its source while steering a vessel, so
 * everything that reads the input later in the tick sees no movement.
 */
@Mixin(KeyboardInput.class)
abstract class VesselHelmMoveMixin extends ClientInput {

    @Inject(method = "tick", at = @At("TAIL"))
    private void cherry$standAtTheWheel(CallbackInfo callback) {
        if (VesselHelmInput.capturesMovement()) {
            // Set at TAIL, after vanilla has filled both fields from the keys, so later readers in
            // the tick see no movement. Jump and sneak flags are cleared as well.
            keyPresses = Input.EMPTY;
            moveVector = Vec2.ZERO;
        }
    }
}
