/*
 * Checks, against a host started once for the class, what client start-up set up: a renderer for
 * each Cherry entity and block entity type but the listed state-only ones, eight HUD elements and
 * six key mappings. It also checks that using two menu blocks opens their screens, and that a HUD
 * sync payload sent to the player reaches HudState after one tick. All tests act on the same host,
 * world and player.
 */
package com.drarivel.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drarivel.v1.client.FabricatorScreen;
import com.drarivel.v1.client.defense.AutoTurretScreen;
import com.drarivel.v1.client.hud.HudState;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.network.HudSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The client started as a run starts it: the host calls onInitializeClient from fabric.mod.json, then joins the player. */
class CherryClientStartTest {
    /**
     * Set once in start and shared by every test in the class.
     */
    private static Host host;

    @BeforeAll
    static void start() {
        // The message sink drops everything, since no test here reads chat.
        host = Host.start(message -> {
        });
    }

    @Test
    void onInitializeClientRegistersRenderersKeysAndHud() {
        // Gaps are collected rather than asserted one by one, so a single failure shows every
        // missing registration.
        List<String> missing = new ArrayList<>();
        // Only types in the Cherry namespace are checked; vanilla types are skipped whether or not
        // they have renderers.
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(CherryMod.MOD_ID)
                    && EntityRendererRegistry.get(type) == null) missing.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        });
        BuiltInRegistries.BLOCK_ENTITY_TYPE.forEach(type -> {
            if (BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getNamespace().equals(CherryMod.MOD_ID)
                    && BlockEntityRenderers.get(type) == null) missing.add(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        });
        // Entries are appended in order: entity types, then block entity types, then HUD ids. So
        // the expected list, which holds only block entities, also demands that every Cherry
        // entity type has a renderer and all eight HUD ids are registered.
        for (String hud : List.of("aircraft_hud", "cutter_gauge", "dust_storm_interference", "firearm_ammo",
                "vessel_gunnery_hud", "vessel_helm_hud", "vessel_sonar_hud", "vessel_station_prompt")) {
            // Each id is looked up under the mod's namespace through CherryMod.id; a missing one
            // is recorded by its bare name.
            if (HudElementRegistry.get(CherryMod.id(hud)) == null) missing.add(hud);
        }
        // These block entities only keep state: their blocks draw as plain block models.
        assertEquals(List.of("cherry:atc_radar_dome", "cherry:helium3_geyser", "cherry:pressure_field_projector",
                "cherry:astraea_seal_console", "cherry:elevator_controller", "cherry:cargo_lift_controller",
                "cherry:escalator_controller"), missing);
        // Compared as sets, so order does not matter, but any extra mapping registered through
        // KeyMappingHelper fails the test as surely as a missing one.
        assertEquals(Set.of("key.cherry.free_look", "key.cherry.cycle_target", "key.cherry.radar_mode", "key.cherry.firearm_reload",
                "key.cherry.ship_doors", "key.cherry.take_helm"),
                KeyMappingHelper.keyMappings().stream().map(KeyMapping::getName).collect(Collectors.toSet()));
    }

    @Test
    void usingAMenuBlockOpensItsScreen() {
        ServerPlayer player = host.player();
        // Two blocks east of the player's feet; each block in turn is set at this one position,
        // replacing the last.
        BlockPos pos = player.blockPosition().offset(2, 0, 0);
        // Map.of has no fixed iteration order, so each block and screen pair is checked on its
        // own.
        for (Map.Entry<Block, Class<?>> entry : Map.<Block, Class<?>>of(CherryBlocks.ADVANCED_CHERRY_FABRICATOR, FabricatorScreen.class,
                CherryBlocks.AUTO_TURRET, AutoTurretScreen.class).entrySet()) {
            player.level().setBlock(pos, entry.getKey().defaultBlockState(), Block.UPDATE_ALL);
            // The hit is at the block's centre on its top face, with no item involved, so the
            // block's own use handler runs.
            player.level().getBlockState(pos).useWithoutItem(player.level(), player,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            // No tick runs between the use and this check, so the screen must already be open on
            // the client when useWithoutItem returns.
            assertInstanceOf(entry.getValue(), Minecraft.getInstance().gui.screen());
        }
    }

    @Test
    void hudSyncSentToThePlayerReachesHudState() {
        ServerPlayer player = host.player();
        // The 40L and 512.0F are what the assertion reads back: HudState is sampled at 40L, and
        // its altitude must come out as 512.
        ServerPlayNetworking.send(player, new HudSyncPayload(player.getId(), 40L, (byte) 0, 3, 512.0F, 4.0F, 900,
                1.0F, 2.0F, 0.0F, 0.0F, 0.5F, 0.5F, 64.0F));
        // One tick lets the client-bound payload be handled before HudState is read.
        host.run("tick 1");
        assertEquals(512.0, HudState.sample(40L, 0.0F).altitude());
    }
}
