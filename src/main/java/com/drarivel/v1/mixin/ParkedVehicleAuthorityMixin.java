/*
 * Forces both client-authority checks to answer false for any entity DeckPark reports as parked,
 * so the server keeps control of its position. For unparked entities the callback is left
 * untouched and the vanilla answer stands.
 */
package com.drarivel.v1.mixin;

import com.drarivel.v1.common.deck.DeckPark;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Запаркованная сущность остаётся под авторитетом сервера: ни клиент вообще, ни локальный
 * клиент её позицию не ведут.
 */
@Mixin(Entity.class)
abstract class ParkedVehicleAuthorityMixin {
    @Inject(method = "isClientAuthoritative", at = @At("HEAD"), cancellable = true)
    private void cherry$parkedIsServerAuthoritative(CallbackInfoReturnable<Boolean> callback) {
        // Setting a return value at the head ends the call before the vanilla check runs.
        if (DeckPark.parked((Entity) (Object) this)) callback.setReturnValue(false);
    }

    @Inject(method = "isLocalClientAuthoritative", at = @At("HEAD"), cancellable = true)
    private void cherry$parkedIsNotLocallyAuthoritative(CallbackInfoReturnable<Boolean> callback) {
        if (DeckPark.parked((Entity) (Object) this)) callback.setReturnValue(false);
    }
}
