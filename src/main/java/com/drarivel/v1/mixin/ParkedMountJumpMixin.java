/*
 * Cancels a mount's rider-driven jump at its start whenever DeckPark says the entity ignores rider
 * input, for both AbstractHorse subclasses and camels; otherwise the vanilla jump runs unchanged.
 */
package com.drarivel.v1.mixin;

import com.drarivel.v1.common.deck.DeckPark;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Запаркованный скакун не прыгает по команде наездника.
 */
@Mixin({ AbstractHorse.class, Camel.class })
abstract class ParkedMountJumpMixin {
    @Inject(method = "executeRidersJump", at = @At("HEAD"), cancellable = true)
    private void cherry$parkedMountDoesNotJump(float jumpScale, Vec3 input, CallbackInfo ci) {
        // Cancelling at the head skips the whole vanilla method body.
        if (DeckPark.ignoresRiderInput((Entity) (Object) this)) ci.cancel();
    }
}
