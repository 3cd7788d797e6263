package com.drarivel.v1.common.airport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.network.AircraftAssistC2SPayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The airport's parts at work around aircraft placed and flown as a player does it. */
class AirportJobTest {
    private static Host host;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = Host.start(message -> {
        });
        player = host.player();
    }

    @Test
    void catapultTrackLaunchesANoseWheelAtFullThrottle() {
        // The track is laid flush in the deck along +Z, the way the player looks.
        for (int z = 0; z < 40; z++) {
            player.level().setBlock(new BlockPos(-100, -61, z), CherryBlocks.CATAPULT_TRACK.defaultBlockState()
                    .setValue(CatapultTrackBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        }
        AircraftEntity launched = place(CherryItems.AEGIS_X, new BlockPos(-100, -61, 10));
        AircraftEntity free = place(CherryItems.AEGIS_X, new BlockPos(-150, -61, 10));
        host.run("tick 20");
        double launchedSpeed = run(launched, 10);
        double freeSpeed = run(free, 10);
        // 10 ticks of the catapult's 30 m/s² add 15 m/s to what the engines do alone.
        assertEquals(freeSpeed + 10 * CatapultRule.ACCELERATION * 0.05, launchedSpeed, 1.0);
    }

    @Test
    void consoleNearADomeListsAParkedAircraft() {
        AircraftEntity parked = place(CherryItems.STRATOS_900, new BlockPos(200, -61, 200));
        placeBlock(CherryBlocks.ATC_RADAR_DOME, new BlockPos(230, -61, 200));
        placeBlock(CherryBlocks.ATC_CONSOLE, new BlockPos(250, -61, 200));
        host.run("tick 45");
        var console = (AtcConsoleBlockEntity) player.level().getBlockEntity(new BlockPos(250, -60, 200));
        List<AtcPicture.Sighting> picture = console.picture();
        assertEquals(new BlockPos(230, -60, 200), console.dome());
        assertTrue(picture.stream().anyMatch(s -> s.id().equals(parked.getUUID())), picture.toString());
    }

    /** Full throttle through the pilot's assist input for the given ticks; the speed reached. */
    private static double run(AircraftEntity aircraft, int ticks) {
        aircraft.interact(player, InteractionHand.MAIN_HAND, aircraft.position());
        for (int tick = 0; tick < ticks; tick++) {
            ServerPlayNetworking.receive(player, AircraftAssistC2SPayload.of(0f, 0f, 1.0, false));
            host.run("tick 1");
        }
        player.stopRiding();
        return aircraft.bodyState().velocity().z;
    }

    private static AircraftEntity place(Item item, BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Host.useOn(player, under, Direction.UP);
        return player.level().getEntitiesOfClass(AircraftEntity.class, new AABB(under).inflate(8), a -> true).getFirst();
    }

    private static void placeBlock(Block block, BlockPos under) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(block))));
        Host.useOn(player, under, Direction.UP);
    }
}
