/*
 * Builds an elevator in a running server and drives it with the packets a client would send.
 * DeckMotionPayload puts a player on the cabin's deck and ElevatorSelectFloorC2SPayload picks a
 * floor. Host makes the rider leave and rejoin. The checks read the rejoined player's height and
 * the controller's car-call bits, which are built with TransitDispatch.Calls.bit.
 */
package com.drarivel.v1.common.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.transit.TransitDispatch;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorControllerBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorControllerBlockEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlock;
import com.drarivel.v1.common.transit.elevator.MaglevRailBlock;
import com.drarivel.v1.network.DeckMotionPayload;
import com.drarivel.v1.network.ElevatorSelectFloorC2SPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * A rider picks floor 2 in an elevator (controller at (0, -60, 10) facing north, landings -59 and
 * -55) and leaves as the cabin departs. Rejoining, they are placed back in the cabin, wherever it
 * now is, and may pick a floor at once: leaving dropped their last request time.
 */
class TransitHoldJobTest {
    /**
     * Rails are stacked in this x/z column, and the landing doors stand four blocks north of it at
     * z = 6, matching the north facing.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, -60, 10);

    @Test
    void aRiderWhoLeavesAboardIsPlacedBackInTheCabinAndMayAskAgainAtOnce() {
        Host host = Host.start(message -> {
        });
        ServerLevel level = host.player().level();
        level.setBlock(CONTROLLER, TransitBlocks.ELEVATOR_CONTROLLER.defaultBlockState()
                .setValue(ElevatorControllerBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        // A redstone block placed against the controller's east face gives it redstone power.
        level.setBlock(CONTROLLER.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // Eight rail blocks, y -59 through -52 inclusive, span both landings.
        for (int y = -59; y <= -52; y++) {
            level.setBlock(CONTROLLER.atY(y), TransitBlocks.MAGLEV_RAIL.defaultBlockState()
                    .setValue(MaglevRailBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        }
        // One landing door at each floor's height; setPlacedBy runs the door's placement hook, as
        // a player's placement would.
        for (int y : new int[]{-59, -55}) {
            BlockPos door = new BlockPos(0, y, 6);
            BlockState state = TransitBlocks.ELEVATOR_LANDING_DOOR.defaultBlockState()
                    .setValue(ElevatorLandingDoorBlock.FACING, Direction.NORTH);
            level.setBlock(door, state, Block.UPDATE_ALL);
            TransitBlocks.ELEVATOR_LANDING_DOOR.setPlacedBy(level, door, state, null, ItemStack.EMPTY);
        }
        host.run("tick 1");
        host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), new ItemStack(CherryItems.ELEVATOR_CABIN));
        // Using the cabin item on the controller creates the cabin, and cabinEntity then fetches
        // it from the level.
        Host.useOn(host.player(), CONTROLLER, Direction.UP);
        ElevatorControllerBlockEntity controller = (ElevatorControllerBlockEntity) level.getBlockEntity(CONTROLLER);
        ElevatorCabinEntity cabin = controller.cabinEntity(level);

        ServerPlayer rider = host.joinAnother("Rider");
        // The rider boards at the first landing's height, -59, between the door and the
        // controller.
        board(rider, cabin, new Vec3(0.5, -59.0, 8.5));
        // Floor 2 is the landing at y -55, the second in the order the doors were set.
        ServerPlayNetworking.receive(rider, new ElevatorSelectFloorC2SPayload(cabin.getId(), 2));
        host.run("tick 100");
        // The rider leaves after a hundred ticks, and five more ticks pass before the rejoin.
        host.leave(rider);
        host.run("tick 5");

        ServerPlayer back = host.rejoin(rider);
        host.run("tick 1");
        // The rejoined player's height must match the cabin's to within 0.01 and sit at least half
        // a block from -59, so they were put back in the cabin and not at the first landing.
        assertEquals(cabin.getY(), back.getY(), 0.01);
        assertNotEquals(-59.0, back.getY(), 0.5);

        // Back aboard, they pick floor 1, leave and rejoin at once and pick floor 2 two ticks later:
        // their last request left with them, so it is not refused as too soon.
        board(back, cabin, back.position());
        ServerPlayNetworking.receive(back, new ElevatorSelectFloorC2SPayload(cabin.getId(), 1));
        host.run("tick 1");
        host.leave(back);
        back = host.rejoin(back);
        host.run("tick 1");
        board(back, cabin, back.position());
        ServerPlayNetworking.receive(back, new ElevatorSelectFloorC2SPayload(cabin.getId(), 2));
        host.run("tick 1");
        // Both bits must be set, bit(1) from the first pick and bit(2) from the one after
        // rejoining, so the second request was not refused as too soon.
        assertEquals(TransitDispatch.Calls.bit(1) | TransitDispatch.Calls.bit(2), controller.calls().car());
    }

    /** The rider's client reports a move onto the cabin's floor at the given point. */
    private static void board(ServerPlayer rider, ElevatorCabinEntity cabin, Vec3 at) {
        // The point is first converted into the cabin's local frame, since the payload carries
        // local x, y and z.
        Vec3 local = cabin.deckPose().toLocal(at);
        // The server's copy of the player is snapped to the same world point, with zero yaw and
        // pitch, before the move is received.
        rider.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        // receive hands the payload to the server as if it came from this player; NO_TREAD and the
        // final true are passed as they stand.
        ServerPlayNetworking.receive(rider, new DeckMotionPayload(cabin.getId(), DeckMotionPayload.NO_TREAD, local.x, local.y,
                local.z, 0.0F, true));
    }
}
