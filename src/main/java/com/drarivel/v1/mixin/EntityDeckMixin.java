package com.drarivel.v1.mixin;

import com.drarivel.v1.common.deck.DeckContact;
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
    protected abstract Vec3 collide(Vec3 movement);

    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 cherry$collideWithDecks(Entity self, Vec3 movement) {
        return DeckPhysics.collide(self, movement, this::collide);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void cherry$beganTick(CallbackInfo ci) {
        DeckPhysics.beganTick((Entity) (Object) this);
    }
}
