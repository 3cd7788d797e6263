package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.entity.DimensionalCleaveEntity;
import com.drarivel.v1.common.entity.fauna.SeleniteStalkerEntity;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A charged cleave released at a mob in front of the player, as ItemStackCleaveMixin's handlers drive it. */
class DimensionalCleaveTest {
    @Test
    void aFullChargeReleasesTheBeamIntoTheEnemyAhead() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = (ServerLevel) player.level();
        // The stalker is hatched on the ground four blocks south of the player.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FaunaItems.SELENITE_STALKER_SPAWN_EGG));
        Host.useOn(player, player.blockPosition().below().offset(0, 0, 4), Direction.UP);
        SeleniteStalkerEntity stalker = level.getEntitiesOfClass(SeleniteStalkerEntity.class,
                player.getBoundingBox().inflate(8), entity -> true).getFirst();
        float health = stalker.getHealth();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // The command leaves a fused stack in the hand, so the sword is read back after it rather
        // than kept from before.
        host.run("/cherry overdrive");
        ItemStack sword = player.getMainHandItem();
        charge(host, player, sword);
        // Wherever the stalker went during the charge, the player turns to face it and lets go.
        Vec3 look = stalker.getBoundingBox().getCenter().subtract(player.getEyePosition()).normalize();
        // Yaw 0 faces +z and grows toward -x, hence atan2(-x, z). Pitch is positive looking down,
        // hence the minus. A look of (-1, 0, 0) gives yaw 90.
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) -Math.toDegrees(Math.asin(look.y)));
        assertEquals(1, DimensionalCleave.release(level, player, sword, DimensionalCleave.CHARGE_TICKS));
        assertTrue(stalker.getHealth() < health);
        assertEquals(900, sword.get(CherryDataComponents.OVERDRIVE_STATE).cosmicEnergy());
        assertTrue(player.getCooldowns().isOnCooldown(sword));
        // Exactly one beam entity is expected, because one release spawns one cleave.
        assertEquals(1, level.getEntitiesOfClass(DimensionalCleaveEntity.class, player.getBoundingBox().inflate(2),
                entity -> true).size());

        // Once the cooldown has run out, the player cleaves again.
        host.run("tick " + DimensionalCleave.COOLDOWN_TICKS);
        charge(host, player, sword);
        DimensionalCleave.release(level, player, sword, DimensionalCleave.CHARGE_TICKS);
        assertTrue(player.getCooldowns().isOnCooldown(sword));
    }

    /** Holds use for a full charge. */
    private static void charge(Host host, ServerPlayer player, ItemStack sword) {
        // The sword must be able to charge before use is held. The second call only gets here
        // after the cooldown has run out.
        assertTrue(DimensionalCleave.canCharge(player, sword));
        DimensionalCleave.beginCharge(player);
        host.run("tick " + DimensionalCleave.CHARGE_TICKS);
        // After CHARGE_TICKS of holding, the charge must report itself complete.
        assertTrue(DimensionalCleave.endCharge(player));
    }
}
