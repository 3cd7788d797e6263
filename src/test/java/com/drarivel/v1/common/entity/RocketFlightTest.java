package com.drarivel.v1.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.client.StellarNavigationScreen;
import com.drarivel.v1.client.hud.HudState;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.world.CelestialBody;
import com.drarivel.v1.common.world.MoonDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A fuelled rocket, started and steered by its pilot's keys, flies from an Earth pad to the Moon, a load in its countdown included. */
class RocketFlightTest {
    @Test
    void flightFromEarthResumesAfterALoadAndEndsLandedOnTheMoonWithTheTripFuelSpent() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        BlockPos pad = player.blockPosition().offset(0, 0, 8);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.LAUNCH_PAD))));
        Host.useOn(player, pad.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.APEX1_ROCKET));
        Host.useOn(player, pad, Direction.UP);
        RocketEntity rocket = player.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(16)).getFirst();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CherryItems.PERCHLORATE_PROPELLANT));
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());
        rocket.interact(player, InteractionHand.MAIN_HAND, rocket.position());

        // The jump key held on the pad opens the console; held on for a second, it starts the
        // countdown to the default destination, and the console closes.
        Minecraft client = Minecraft.getInstance();
        client.options.keyJump.setDown(true);
        host.run("tick 1");
        assertInstanceOf(StellarNavigationScreen.class, client.gui.screen());
        // 21 more ticks with jump held, a second past the opening tick, so the countdown has begun
        // before the key is let go.
        host.run("tick 21");
        client.options.keyJump.setDown(false);
        assertEquals(RocketPhase.COUNTDOWN, rocket.phase());
        assertEquals(CelestialBody.MOON, rocket.destination());
        // The console closes a tick after the countdown starts, not in the same tick.
        host.run("tick 1");
        assertNull(client.gui.screen());

        // Twenty ticks into the countdown it has not lifted off, so the save below catches it
        // mid-count.
        host.run("tick 20");
        assertEquals(RocketPhase.COUNTDOWN, rocket.phase());

        // Its chunk is saved and loaded again: a new body read from the rocket's save, with the
        // pilot seated on it before the first tick, as a saved rider is. The countdown goes on.
        ServerLevel level = (ServerLevel) rocket.level();
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        rocket.addAdditionalSaveData(saved);
        // The old body leaves the level before the copy is added, so the level never holds two
        // entities with one UUID.
        rocket.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        RocketEntity loaded = CherryEntities.APEX1_ROCKET.create(level, EntitySpawnReason.LOAD);
        // The copy keeps the saved body's UUID and place, as a load from the chunk would.
        loaded.setUUID(rocket.getUUID());
        loaded.snapTo(rocket.getX(), rocket.getY(), rocket.getZ(), rocket.getYRot(), 0F);
        level.addFreshEntity(loaded);
        // The pilot boards before readAdditionalSaveData, so the saved countdown is read with the
        // rider already seated, in the order a chunk load gives.
        player.startRiding(loaded);
        loaded.readAdditionalSaveData(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
        rocket = loaded;
        // After 58 more ticks it is still counting down and the tank still holds the full 750: the
        // countdown spends no fuel.
        host.run("tick 58");
        assertEquals(RocketPhase.COUNTDOWN, rocket.phase());
        assertEquals(750, rocket.fuel());
        // Within 30 more ticks it has lifted off.
        host.run("tick 30");
        assertEquals(RocketPhase.ASCENT, rocket.phase());
        client.options.keyUp.setDown(true);
        host.run("tick 10");
        client.options.keyUp.setDown(false);
        assertTrue(rocket.attitudePitch() < 0);

        // The pilot stays aboard all the way, through the transfer to the Moon's level; the phase
        // stays in flight until touchdown, which is what PlayerRocketDismountMixin reads to refuse a
        // dismount.
        for (int t = 0; t < 2000 && rocket.phase().inFlight(); t++) {
            host.run("tick 1");
            // Read again every tick because the transfer to the Moon's level can give the rocket a
            // new entity object. The check also fails the moment the pilot is off.
            rocket = assertInstanceOf(RocketEntity.class, player.getVehicle());
        }
        assertEquals(MoonDimension.MOON, rocket.level().dimension());
        assertEquals(MoonDimension.MOON, player.level().dimension());
        assertEquals(RocketPhase.LANDED, rocket.phase());
        // The Moon trip spent 750 - 150 = 600.
        assertEquals(150, rocket.fuel());
        // The pilot's client got the HUD payload of the last tick.
        assertEquals(RocketPhase.LANDED, HudState.sample(0, 0).phase());
    }
}
