/*
 * Spawns a selenite stalker one block south of the player and records every entity damaged
 * directly by a BlackHoleEntity, using a Fabric damage listener. The player then fires the
 * graviton siphon straight down. After one second exactly one hole must stand within four blocks,
 * and it must have hit the stalker but not the player.
 */
package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.entity.boss.BlackHoleEntity;
import com.drarivel.v1.common.entity.fauna.SeleniteStalkerEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The siphon fired at the ground: its orb opens a black hole that crushes the mob beside the player and spares them. */
class GravitonSiphonItemTest {
    @Test
    void theOrbOpensAHoleThatCrushesOthersAndSparesTheThrower() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = (ServerLevel) player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FaunaItems.SELENITE_STALKER_SPAWN_EGG));
        Host.useOn(player, player.blockPosition().below().offset(0, 0, 1), Direction.UP);
        SeleniteStalkerEntity stalker = level.getEntitiesOfClass(SeleniteStalkerEntity.class,
                player.getBoundingBox().inflate(4), entity -> true).getFirst();
        List<Entity> crushed = new ArrayList<>();
        // The listener always returns true, so damage still lands and it only records; it is
        // registered on the global event and never removed.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (source.getDirectEntity() instanceof BlackHoleEntity) crushed.add(entity);
            return true;
        });

        // A pitch of 90 looks straight down, so the orb strikes the ground at the player's feet,
        // within reach of both bodies.
        player.setXRot(90.0F);
        ItemStack siphon = new ItemStack(CherryItems.GRAVITON_SIPHON);
        player.setItemInHand(InteractionHand.MAIN_HAND, siphon);
        siphon.use(level, player, InteractionHand.MAIN_HAND);
        // The cooldown is checked right after use, before any tick runs.
        assertTrue(player.getCooldowns().isOnCooldown(siphon));
        // Twenty ticks is one second of server time for the orb to land and the hole to open and
        // crush.
        host.run("tick 20");

        assertEquals(1, level.getEntitiesOfClass(BlackHoleEntity.class, player.getBoundingBox().inflate(4),
                entity -> true).size());
        assertTrue(crushed.contains(stalker));
        assertFalse(crushed.contains(player));
    }
}
