package com.drarivel.v1.mixin;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.entity.RocketEntity;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Не даёт спешиться из ракеты в полёте и из летательного аппарата в воздухе. На земле
 * спешиться можно как обычно.
 */
@Mixin(Player.class)
public abstract class PlayerRocketDismountMixin {
    @Inject(method = "wantsToStopRiding", at = @At("RETURN"), cancellable = true)
    private void cherry$stayInTheCockpit(CallbackInfoReturnable<Boolean> cir) {
        // Only a vanilla request to dismount is checked; false stays false.
        if (!cir.getReturnValueZ()) return;
        if (((Player) (Object) this).getVehicle() instanceof RocketEntity rocket) {
            // Forcing false keeps the player seated until the rocket's phase is no longer in
            // flight.
            if (rocket.phase().inFlight()) cir.setReturnValue(false);
        } else if (((Player) (Object) this).getVehicle() instanceof AircraftEntity aircraft) {
            /* Тот же замок, но только пока аппарат в воздухе. */
            if (aircraft.syncedAirborne()) cir.setReturnValue(false);
        }
    }
}
