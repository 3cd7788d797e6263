/*
 * Turns use of a cleave weapon into a hold-and-release charge by hooking five ItemStack methods.
 * use starts the charge and the normal item-use hold; getUseDuration and getUseAnimation give an
 * otherwise instant stack a hold time and the spear pose; onUseTick feeds elapsed ticks to
 * DimensionalCleave while charging; releaseUsing ends the charge and strikes. DimensionalCleave
 * keeps the charge state per player, so beginCharge must run before the ticks and the release read
 * it.
 */
package com.drarivel.v1.mixin;

import com.drarivel.v1.common.item.DimensionalCleave;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Зарядка «Расколотого измерения»: удар наносится не сразу, а после удержания оружия.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackCleaveMixin {
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void cherry$chargeCleave(Level level, Player player, InteractionHand hand,
                                     CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack self = (ItemStack) (Object) this;
        // Falling through without a return value lets the vanilla use run as usual.
        if (!DimensionalCleave.canCharge(player, self)) {
            // Зарядить нельзя — начатый заряд сбрасывается.
            DimensionalCleave.cancelCharge(player);
            return;
        }
        DimensionalCleave.beginCharge(player);
        // Удержание проигрывается через обычную анимацию использования предмета.
        player.startUsingItem(hand);
        // Setting the value cancels the vanilla use, and CONSUME reports the click as handled.
        cir.setReturnValue(InteractionResult.CONSUME);
    }

    @ModifyReturnValue(method = "getUseDuration", at = @At("RETURN"))
    private int cherry$cleaveUseDuration(int original, @Local(argsOnly = true) LivingEntity entity) {
        // Only a zero duration is replaced, so a stack with its own use time keeps it.
        if (original == 0 && DimensionalCleave.isCharging(entity) && DimensionalCleave.isCleaveWeapon((ItemStack) (Object) this)) {
            // Держится, пока не отпустят.
            return DimensionalCleave.USE_DURATION;
        }
        return original;
    }

    @ModifyReturnValue(method = "getUseAnimation", at = @At("RETURN"))
    private ItemUseAnimation cherry$cleaveUseAnimation(ItemUseAnimation original) {
        return original == ItemUseAnimation.NONE && DimensionalCleave.isCleaveWeapon((ItemStack) (Object) this)
                ? ItemUseAnimation.SPEAR : original;
    }

    @Inject(method = "onUseTick", at = @At("HEAD"), cancellable = true)
    private void cherry$cleaveCharging(Level level, LivingEntity entity, int remaining, CallbackInfo ci) {
        // Entities that are not charging players fall through to the vanilla tick.
        if (!(entity instanceof Player player) || !DimensionalCleave.isCharging(player)) return;
        if (level instanceof ServerLevel serverLevel) {
            // Elapsed charge ticks are USE_DURATION minus the remaining count, which falls as the
            // hold goes on.
            DimensionalCleave.chargeTick(serverLevel, player, DimensionalCleave.USE_DURATION - remaining);
        }
        // The tick is cancelled on both sides, so the client also skips the vanilla tick while
        // charging.
        ci.cancel();
    }

    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void cherry$releaseCleave(Level level, LivingEntity entity, int timeLeft, CallbackInfo ci) {
        // endCharge clears the charge and reports whether one was active; a release with no charge
        // goes to vanilla.
        if (!(entity instanceof Player player) || !DimensionalCleave.endCharge(player)) return;
        if (level instanceof ServerLevel serverLevel) {
            DimensionalCleave.release(serverLevel, player, (ItemStack) (Object) this, DimensionalCleave.USE_DURATION - timeLeft);
        }
        ci.cancel();
    }
}
