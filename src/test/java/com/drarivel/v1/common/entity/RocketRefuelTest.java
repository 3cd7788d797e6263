/*
 * Places a launch pad and a rocket, then feeds the rocket one propellant and two canisters while
 * collecting the chat lines that report the tank level. A sneaking, empty-handed click then takes
 * the rocket back as an item. The rocket's fuel and pad travel in that item's manifest, and the
 * pad is freed. Each step acts on the rocket entity found after placement, so the interactions
 * must follow that order.
 */
package com.drarivel.v1.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.RocketManifest;
import com.drarivel.v1.common.item.CherryItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Canisters fill a docked rocket's tank up to 1000; sneaking with an empty hand packs it into its item. */
class RocketRefuelTest {
    @Test
    void canistersFillTheTankAndSneakingPacksItWithItsFuelAndPad() {
        List<String> said = new ArrayList<>();
        // Host.start receives a message consumer, so each message the host passes on is appended
        // to said in order for the exact list compared below.
        Host host = Host.start(said::add);
        ServerPlayer player = host.player();
        // The pad sits eight blocks south (+z) of the player, close enough for the 16-block entity
        // search below to find the rocket.
        BlockPos pad = player.blockPosition().offset(0, 0, 8);
        hold(player, new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.LAUNCH_PAD))));
        // Clicking the top face of the block under pad puts the launch pad at pad itself, where
        // the rocket is then placed.
        Host.useOn(player, pad.below(), Direction.UP);
        hold(player, new ItemStack(CherryItems.APEX1_ROCKET));
        Host.useOn(player, pad, Direction.UP);
        RocketEntity rocket = player.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(16)).getFirst();

        // One propellant brings the tank to 750, the first message in the list below.
        hold(player, new ItemStack(CherryItems.PERCHLORATE_PROPELLANT));
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        // Two canisters are held, but only one is used. The first click tops the tank from 750 to
        // 1000, and the second finds it full.
        hold(player, new ItemStack(CherryItems.PROPELLANT_CANISTER, 2));
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        assertEquals(List.of("Fuel: 750 / 1000", "Fuel: 1000 / 1000", "The tank is already full."), said);
        // The refused click on a full tank spends nothing, so one canister of the two is left.
        assertEquals(1, player.getMainHandItem().getCount());

        // Packing needs an empty main hand and a sneaking player, so both are set before the
        // click.
        hold(player, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        assertTrue(rocket.isRemoved());
        // The packed rocket goes into the first free slot: the emptied hand.
        ItemStack packed = player.getMainHandItem();
        assertTrue(packed.is(CherryItems.APEX1_ROCKET));
        // The manifest keeps the full 1000 and the pad's position in this dimension, so the item
        // remembers where the rocket was docked.
        assertEquals(new RocketManifest(1000, Optional.of(GlobalPos.of(player.level().dimension(), pad))),
                packed.get(CherryDataComponents.ROCKET_MANIFEST));
        // Once the rocket is packed, its launch pad counts as free again.
        assertTrue(((LaunchpadBlockEntity) player.level().getBlockEntity(pad)).isFree());
    }

    private static void hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
