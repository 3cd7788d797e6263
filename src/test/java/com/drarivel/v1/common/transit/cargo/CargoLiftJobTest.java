package com.drarivel.v1.common.transit.cargo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.deck.DeckPark;
import com.drarivel.v1.common.deck.DeckPhysics;
import com.drarivel.v1.network.CargoLiftControlC2SPayload;
import com.drarivel.v1.network.DeckMotionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * A player builds a 3 x 3 tower on the stone: controller at (0, -60, 0) facing north, the frame
 * ring around x -1..1, z -4..-2, landings at -59 (ground), -54 and -49 with barriers on the east.
 * The platform appears by itself; the player rides it to the top landing.
 */
class CargoLiftJobTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, -60, 0);

    @Test
    void aBuiltTowerSpawnsItsPlatformWhichCarriesItsRiderToTheTopLanding() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        level.setBlock(CONTROLLER, TransitBlocks.CARGO_LIFT_CONTROLLER.defaultBlockState()
                .setValue(CargoLiftControllerBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        // A redstone block beside the controller.
        level.setBlock(CONTROLLER.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // Only the ring is placed, level with the controller; the interior is left as the world
        // has it.
        for (int x = -2; x <= 2; x++) {
            for (int z = -5; z <= -1; z++) {
                if (x == -2 || x == 2 || z == -5 || z == -1) {
                    level.setBlock(new BlockPos(x, -60, z), TransitBlocks.CARGO_LIFT_FRAME.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        for (int y : new int[]{-54, -49}) {
            for (int z = -4; z <= -2; z++) {
                level.setBlock(new BlockPos(2, y, z), TransitBlocks.CARGO_LANDING_BARRIER.defaultBlockState()
                        .setValue(CargoLandingBarrierBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
            }
        }
        // The controller must have built and spawned its platform within two ticks; the failure
        // message shows its status.
        host.run("tick 2");
        CargoLiftControllerBlockEntity controller = (CargoLiftControllerBlockEntity) level.getBlockEntity(CONTROLLER);
        CargoLiftPlatformEntity platform = controller.platformEntity(level);
        assertNotNull(platform, () -> controller.status().getString());
        assertEquals(3, platform.floors());

        // The player steps onto the deck, as the client reports the move, and asks for the top landing.
        Vec3 on = platform.deckPose().toLocal(new Vec3(0.5, -59.0, -2.5));
        player.snapTo(0.5, -59.0, -2.5, 0.0F, 0.0F);
        ClientPlayNetworking.send(new DeckMotionPayload(platform.getId(), DeckMotionPayload.NO_TREAD, on.x, on.y, on.z, 0.0F, true));
        host.run("tick 1");
        // Landing 3 is the top one, at -49.
        ClientPlayNetworking.send(new CargoLiftControlC2SPayload(platform.getId(), 3));
        // The top barrier stays shut until the platform arrives.
        assertFalse(level.getBlockState(new BlockPos(2, -49, -3)).getValue(CargoLandingBarrierBlock.OPEN));
        // Under way with its gates shut: the deck is the rider's ground, and a driver's moves are dropped.
        host.run("tick 100");
        // The probe reaches 0.55 below the feet, so the deck counts as ground while it moves.
        assertTrue(DeckPhysics.deckUnder(player, player.getBoundingBox().inflate(0.0625).expandTowards(0.0, -0.55, 0.0)));
        assertTrue(DeckPark.dropsDriverPackets(player.getRootVehicle()));
        // 220 ticks after the request are enough for the whole run.
        host.run("tick 120");

        assertFalse(DeckPark.dropsDriverPackets(player.getRootVehicle()));
        assertEquals(3, platform.floor());
        // The rider stands at the top landing's height on arrival.
        assertEquals(-49.0, player.getY(), 0.01);
        assertTrue(level.getBlockState(new BlockPos(2, -49, -3)).getValue(CargoLandingBarrierBlock.OPEN));
    }
}
