package com.drarivel.v1.mixin;

import com.drarivel.v1.common.item.AstralLift;
import com.drarivel.v1.common.item.ZeroGMotion;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Движение в невесомости. Пока {@link AstralLift} активен, обычный {@code travel} на клиенте
 * заменяется одним шагом {@link ZeroGMotion} по направлению взгляда.
 */
@Mixin(Player.class)
public abstract class PlayerAstralLiftMixin {
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void cherry$zeroGManeuver(Vec3 input, CallbackInfo ci) {
        Player self = (Player) (Object) this;
        // Движением игрока управляет клиент.
        if (!self.level().isClientSide() || !AstralLift.isLifting(self)) return;

        // Правая ось — взгляд × вверх; при взгляде строго вверх или вниз берётся из поворота.
        Vec3 look = self.getViewVector(1f);
        // look × up is zero when looking straight up or down, so a yaw-based sideways vector is
        // used instead.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-6) right = Vec3.directionFromRotation(0.0F, self.getYRot() + 90.0F);
        right = right.normalize();

        // x — влево, z — вперёд по взгляду.
        Vec3 wish = look.scale(input.z).add(right.scale(-input.x));
        Vec3 velocity = self.getDeltaMovement();
        ZeroGMotion.Velocity next = ZeroGMotion.step(
                velocity.x, velocity.y, velocity.z, wish.x, wish.y, wish.z);
        Vec3 motion = new Vec3(next.x(), next.y(), next.z());

        // The velocity is stored before moving, so the next tick's step starts from this result.
        self.setDeltaMovement(motion);
        self.move(MoverType.SELF, motion);
        // Cancelling skips vanilla gravity and friction for this tick.
        ci.cancel();
    }
}
