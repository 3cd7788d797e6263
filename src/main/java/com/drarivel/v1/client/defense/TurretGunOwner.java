package com.drarivel.v1.client.defense;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The turret's {@link net.minecraft.world.entity.ItemOwner} for item-state mapping: a fixed
 * world position plus the mount's interpolated visual yaw.
 */
public record TurretGunOwner(Level level, BlockPos pos, Vec3 position, float yaw) implements ItemOwner {
    /**
     * Reports the mount's yaw instead of any entity's, so rotation-based item states follow the
     * turret.
     */
    @Override
    public float getVisualRotationYInDegrees() {
        return yaw;
    }
}
