package com.drarivel.v1.mixin;

import com.drarivel.v1.common.deck.DeckContact;
import com.drarivel.v1.common.deck.DeckKinematics;
import com.drarivel.v1.common.deck.DeckMove;
import com.drarivel.v1.common.deck.DeckOccupant;
import com.drarivel.v1.common.deck.DeckPhysics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes every entity a deck occupant: its movement is resolved against deck vehicles before the
 * world's collision, and the start of its own tick is marked on its deck contact.
 */
@Mixin(Entity.class)
abstract class EntityDeckMixin implements DeckOccupant {
    /**
     * Shared by the four accessors below; the mixin's only deck state on the entity.
     */
    @Unique
    private @Nullable DeckContact cherry$contact;
    @Unique
    private @Nullable DeckMove cherry$move;

    @Override
    public @Nullable DeckContact cherry$deckContact() {
        return cherry$contact;
    }

    @Override
    public void cherry$setDeckContact(@Nullable DeckContact contact) {
        cherry$contact = contact;
    }

    @Override
    public @Nullable DeckMove cherry$deckMove() {
        return cherry$move;
    }

    @Override
    public void cherry$setDeckMove(@Nullable DeckMove move) {
        cherry$move = move;
    }

    @Shadow
    public boolean horizontalCollision;
    @Shadow
    public boolean verticalCollision;
    @Shadow
    public boolean verticalCollisionBelow;

    @Shadow
    protected abstract Vec3 collide(Vec3 movement);

    /**
     * Each collide call in move is routed through the deck physics, which is handed vanilla's
     * collide so the world's blocks can still be resolved.
     */
    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 cherry$collideWithDecks(Entity self, Vec3 movement) {
        return DeckPhysics.collide(self, movement, this::collide);
    }

    /**
     * Vanilla's flags compare the requested movement with the result, which also counts the deck's
     * clip and frame change; a move on a deck takes them from its deck move instead.
     */
    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;setOnGroundWithMovement(ZZLnet/minecraft/world/phys/Vec3;)V"))
    private void cherry$deckCollisionFlags(Entity self, boolean onGround, boolean horizontal, Vec3 movement) {
        DeckMove move = cherry$move;
        if (move != null) {
            horizontalCollision = move.clip().horizontalCollision() || move.worldXCollision() || move.worldZCollision();
            verticalCollision = move.verticalCollision();
            verticalCollisionBelow = move.verticalCollisionBelow();
            // Grounded follows the deck move's downward collision, so standing on a deck counts as
            // on the ground.
            onGround = verticalCollisionBelow;
            horizontal = horizontalCollision;
        }
        self.setOnGroundWithMovement(onGround, horizontal, movement);
    }

    /**
     * Stops the velocity at walls: along the deck's own axes for the deck's walls, along the world
     * axes for the world's blocks.
     */
    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;setDeltaMovement(DDD)V"))
    private void cherry$stopAtDeckWalls(Entity self, double x, double y, double z) {
        DeckMove move = cherry$move;
        // With no deck move, vanilla's velocity is set unchanged.
        if (move == null) {
            self.setDeltaMovement(x, y, z);
            return;
        }
        // Starts from the velocity held before this call; vanilla's x, y, z are not used on a deck
        // move.
        Vec3 kept = DeckKinematics.removeWallVelocity(move.pose(), self.getDeltaMovement(),
                move.clip().xCollision(), move.clip().zCollision());
        // A world-axis hit zeroes that world component after the deck-axis removal, so both kinds
        // of wall stop the entity.
        self.setDeltaMovement(move.worldXCollision() ? 0.0 : kept.x, kept.y, move.worldZCollision() ? 0.0 : kept.z);
    }

    /**
     * At the head of tick, before anything later in the tick moves the entity.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void cherry$beganTick(CallbackInfo ci) {
        DeckPhysics.beganTick((Entity) (Object) this);
    }
}
