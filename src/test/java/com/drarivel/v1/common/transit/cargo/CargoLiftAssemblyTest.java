package com.drarivel.v1.common.transit.cargo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drarivel.v1.common.block.TransitBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/**
 * A 3 x 3 tower: controller at the origin facing north, frame ring at y 64 around x -1..1,
 * z -4..-2, access from the east, landings at 65 (ground), 70 and 75.
 */
class CargoLiftAssemblyTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    private static void put(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
    }

    private static ServerLevel tower() {
        ServerLevel level = new ServerLevel();
        // A plain block to stand the shaft's interior on.
        BlockState floor = new Block(BlockBehaviour.Properties.of()).defaultBlockState();
        put(level, 0, 64, 0, TransitBlocks.CARGO_LIFT_CONTROLLER.defaultBlockState()
                .setValue(CargoLiftControllerBlock.FACING, Direction.NORTH));
        // The outer ring x -2..2, z -5..-1 is frame at 64, and the 3 x 3 inside it is floor a
        // block lower.
        for (int x = -2; x <= 2; x++) {
            for (int z = -5; z <= -1; z++) {
                boolean ring = x == -2 || x == 2 || z == -5 || z == -1;
                put(level, x, ring ? 64 : 63, z, ring ? TransitBlocks.CARGO_LIFT_FRAME.defaultBlockState() : floor);
            }
        }
        // Barriers along the east edge face west into the shaft; the ground landing gets none.
        for (int y : new int[]{70, 75}) {
            for (int z = -4; z <= -2; z++) {
                put(level, 2, y, z, TransitBlocks.CARGO_LANDING_BARRIER.defaultBlockState()
                        .setValue(CargoLandingBarrierBlock.FACING, Direction.WEST));
            }
        }
        // One button on the ground landing, in the widened row's corner cell, and one a block up at 70.
        put(level, 3, 65, -5, button(Direction.EAST));
        put(level, 3, 71, -1, button(Direction.EAST));
        // Facing into the shaft: not a button of the tower.
        put(level, 3, 75, -3, button(Direction.WEST));
        return level;
    }

    private static BlockState button(Direction facing) {
        return TransitBlocks.CARGO_LIFT_CALL_BUTTON.defaultBlockState().setValue(CargoCallButtonBlock.FACING, facing);
    }

    private static CargoLiftAssembly.Result scan(ServerLevel level) {
        // The scan is given the controller's facing, not a position of the shaft.
        return CargoLiftAssembly.scan(new CargoLiftAssembly.LevelView(level), CONTROLLER, Direction.NORTH);
    }

    @Test
    void aBuiltTowerYieldsItsLandingsBarriersAndButtons() {
        // Any Refused result fails here, before its assembly is read.
        CargoLiftAssembly tower = assertInstanceOf(CargoLiftAssembly.Ready.class, scan(tower())).assembly();

        assertEquals(3, tower.size());
        // The interior's lowest corner, one in from the ring.
        assertEquals(List.of(-1, -4), List.of(tower.minX(), tower.minZ()));
        assertEquals(List.of(65, 70, 75), tower.landings());
        // The ground landing has no barrier and borrows the access side of the one above.
        assertEquals(List.of(Direction.EAST, Direction.EAST, Direction.EAST), tower.accessSides());
        assertEquals(List.of(), tower.barriers().getFirst());
        // Landings count from 1 upward: 65 is 1, 70 is 2, 75 is 3.
        assertEquals(3, tower.landingOfBarrier(new BlockPos(2, 75, -3)));
        // Buttons by landing; the one at 71 belongs to 70, and the west-facing one at 75 is left
        // out.
        assertEquals(List.of(List.of(new BlockPos(3, 65, -5)), List.of(new BlockPos(3, 71, -1)), List.of()),
                tower.buttons());
    }

    @Test
    void aTowerIsRefusedWithTheReasonAndTheCell() {
        // A ring corner is not on any of the walks from the controller, only on the ring check.
        ServerLevel level = tower();
        put(level, -2, 64, -5, Blocks.AIR.defaultBlockState());
        // The refusal carries the reason and the cell that failed.
        assertEquals(new CargoLiftAssembly.Refused(CargoLiftAssembly.Reason.FRAME_GAP, new BlockPos(-2, 64, -5)),
                scan(level));

        // Barriers on two sides of one level leave no single access side.
        level = tower();
        put(level, -2, 70, -3, TransitBlocks.CARGO_LANDING_BARRIER.defaultBlockState()
                .setValue(CargoLandingBarrierBlock.FACING, Direction.EAST));
        // The reported cell is the barrier on the second side.
        assertEquals(new CargoLiftAssembly.Refused(CargoLiftAssembly.Reason.TWO_ACCESS_SIDES, new BlockPos(-2, 70, -3)),
                scan(level));
    }
}
