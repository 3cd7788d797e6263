/*
 * Short-lived, stationary entity placed at a player's eyes and facing where they look: spawn
 * creates it on the server, the server tick removes it once tickCount reaches LIFETIME, and it
 * ignores damage and stores nothing.
 */
package com.drarivel.v1.common.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A short-lived, stationary marker for a dimensional cleave. Carries no data, takes no damage and is
 * discarded on the server after {@link #LIFETIME} ticks.
 */
public class DimensionalCleaveEntity extends Entity {
    public static final int LIFETIME = 12;

    public DimensionalCleaveEntity(final EntityType<? extends DimensionalCleaveEntity> type, final Level level) {
        super(type, level);
        // noPhysics keeps it from colliding or being pushed, so it stays where spawn put it.
        this.noPhysics = true;
    }

    /** Places a fresh cleave at the player's eye height, aimed the way they are looking. Server-side. */
    public static void spawn(final ServerLevel level, final Player owner) {
        final var cleave = CherryEntities.DIMENSIONAL_CLEAVE.create(level, EntitySpawnReason.EVENT);
        // create can return null; in that case nothing is spawned.
        if (cleave == null) {
            return;
        }
        cleave.setPos(owner.getX(), owner.getEyeY(), owner.getZ());
        cleave.setYRot(owner.getYRot());
        cleave.setXRot(owner.getXRot());
        // Copying the rotation into the previous-tick fields stops the first rendered frame from
        // interpolating from a zero rotation.
        cleave.yRotO = cleave.getYRot();
        cleave.xRotO = cleave.getXRot();
        level.addFreshEntity(cleave);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server removes it; with LIFETIME 12 that is about 0.6 seconds.
        if (!this.level().isClientSide() && this.tickCount >= LIFETIME) {
            this.discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // Compares squared distance, so the cleave renders within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource damageSource, final float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
    }
}
