/*
 * Builds a village from POI entries alone: a meeting point at the bell and BEDS_FOR_THREE homes,
 * plus one villager. After one spawner period it expects three guards homed at the bell. Hurting
 * the villager then sets every guard's target to the player. A guard that is created but never
 * added to the level shows how its spawn check reacts to water at its feet.
 */
package com.drarivel.v1.common.entity.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.entity.CherryEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A bell, ten beds and a villager by the player: guards come, and turn on the player who hits the villager. */
class GuardVillageJobTest {
    @Test
    void guardsAreStationedByBedsAndSetOnAPlayerWhoHurtsAVillager() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        BlockPos bell = player.blockPosition().offset(6, 0, 0);
        // The meeting POI is registered in the manager directly; no bell block is placed.
        level.getPoiManager().add(bell, BuiltInRegistries.POINT_OF_INTEREST_TYPE.getOrThrow(PoiTypes.MEETING));
        for (int bed = 0; bed < VillageRules.BEDS_FOR_THREE; bed++) {
            // Homes lie two blocks apart in a row eight blocks south of the bell, starting ten
            // blocks west of it: bed 0 is at x - 10, bed 1 at x - 8.
            level.getPoiManager().add(bell.offset(2 * bed - 10, 0, 8),
                    BuiltInRegistries.POINT_OF_INTEREST_TYPE.getOrThrow(PoiTypes.HOME));
        }
        Villager villager = EntityType.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        // The villager stands three blocks south of the bell, at the block's centre.
        villager.snapTo(bell.getX() + 0.5, bell.getY(), bell.getZ() + 3.5, 0.0F, 0.0F);
        level.addFreshEntity(villager);

        // Exactly one GuardSpawner.PERIOD of ticks, so the spawner runs before the count.
        host.run("tick " + GuardSpawner.PERIOD);
        List<GuardVillagerEntity> guards = level.getEntitiesOfClass(GuardVillagerEntity.class, new AABB(bell).inflate(16.0));
        assertEquals(3, guards.size());
        // Every guard's home is the bell's position.
        guards.forEach(guard -> assertEquals(Optional.of(bell), guard.home()));

        // A single point of player-caused damage is enough.
        villager.hurtServer(level, player.damageSources().mobAttack(player), 1.0F);
        // No tick runs between the hit and this check, so the targets are set during the hurt call
        // itself.
        guards.forEach(guard -> assertEquals(player, guard.getTarget()));

        // A free spot by the bell takes a guard, but not once water stands at its feet.
        BlockPos spot = bell.offset(0, 0, -4);
        GuardVillagerEntity guard = CherryEntities.GUARD_VILLAGER.create(level, EntitySpawnReason.EVENT);
        guard.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        // The guard is never added to the level; the check only reads the blocks at its position.
        assertTrue(guard.checkSpawnObstruction(level));
        level.setBlock(spot, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        // The same spot fails once it holds water.
        assertFalse(guard.checkSpawnObstruction(level));
    }
}
