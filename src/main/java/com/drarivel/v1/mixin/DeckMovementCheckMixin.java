package com.drarivel.v1.mixin;

import com.drarivel.v1.common.deck.DeckPark;
import com.drarivel.v1.common.deck.DeckPhysics;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The server's movement checks for deck riders: a deck under an entity counts as ground for the
 * floating check, and vehicle moves sent by the driver of a vehicle parked on a closed deck are
 * dropped.
 */
@Mixin(ServerGamePacketListenerImpl.class)
abstract class DeckMovementCheckMixin {
    @Shadow
    @Final
    public ServerPlayer player;

    /**
     * Returning false tells the floating check that something solid lies around the entity. It
     * then runs nothing of its own.
     */
    @Inject(method = "noBlocksAround", at = @At("HEAD"), cancellable = true)
    private void cherry$deckIsGround(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        // The probe the check takes: the box grown by 1/16 and reaching 0.55 down.
        AABB probe = entity.getBoundingBox().inflate(0.0625).expandTowards(0.0, -0.55, 0.0);
        // When there is no deck, the check runs as normal.
        if (DeckPhysics.deckUnder(entity, probe)) callback.setReturnValue(false);
    }

    /**
     * Before ensureRunningOnSameThread, the method may still be running on the network thread.
     * Injecting after it keeps the deck lookup on the server thread.
     */
    @Inject(method = "handleMoveVehicle", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread", shift = At.Shift.AFTER),
            cancellable = true)
    private void cherry$parkedVehicleIgnoresDriver(CallbackInfo callback) {
        // Checked once the packet runs on the server thread, where the decks are read.
        if (DeckPark.dropsDriverPackets(player.getRootVehicle())) callback.cancel();
    }
}
