package com.drarivel.v1.common.transit.elevator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drarivel.v1.common.block.TransitBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** A shaft facing north from a controller at the origin, scanned through the live level. */
class ElevatorShaftTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    private static final Direction FACING = Direction.NORTH;

    /** Rail from y 65 up to {@code railTop}, a landing door at +4 for each landing, a button beside the middle one. */
    private static ServerLevel shaft(int railTop, int... landings) {
        ServerLevel level = new ServerLevel();
        level.setBlock(CONTROLLER, TransitBlocks.ELEVATOR_CONTROLLER.defaultBlockState()
                .setValue(ElevatorControllerBlock.FACING, FACING), Block.UPDATE_ALL);
        // Rail starts one block above the controller and runs up to railTop inclusive.
        for (int y = CONTROLLER.getY() + 1; y <= railTop; y++) {
            level.setBlock(CONTROLLER.atY(y), TransitBlocks.MAGLEV_RAIL.defaultBlockState()
                    .setValue(MaglevRailBlock.FACING, FACING), Block.UPDATE_ALL);
        }
        for (int y : landings) {
            // Each door sits four blocks along FACING at its landing height, e.g. (0, 69, -4).
            BlockPos door = CONTROLLER.relative(FACING, 4).atY(y);
            BlockState state = TransitBlocks.ELEVATOR_LANDING_DOOR.defaultBlockState()
                    .setValue(ElevatorLandingDoorBlock.FACING, FACING);
            level.setBlock(door, state, Block.UPDATE_ALL);
            TransitBlocks.ELEVATOR_LANDING_DOOR.setPlacedBy(level, door, state, null, ItemStack.EMPTY);
        }
        // West of the middle door, one block up; a button facing back into the shaft does not count.
        level.setBlock(new BlockPos(-1, landings[1] + 1, -5), TransitBlocks.ELEVATOR_CALL_BUTTON.defaultBlockState()
                .setValue(ElevatorCallButtonBlock.FACING, FACING), Block.UPDATE_ALL);
        // This button faces back into the shaft, so it must not appear in buttons().
        level.setBlock(new BlockPos(1, landings[1], -5), TransitBlocks.ELEVATOR_CALL_BUTTON.defaultBlockState()
                .setValue(ElevatorCallButtonBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
        return level;
    }

    private static ElevatorShaft.Result scan(ServerLevel level) {
        return ElevatorShaft.scan(new ElevatorShaft.LevelView(level), CONTROLLER, FACING);
    }

    @Test
    void aBuiltShaftYieldsItsFloorsAndButtons() {
        // The rail reaches 77, three blocks above the top landing at 74, and that is enough
        // headroom.
        ElevatorShaft shaft = assertInstanceOf(ElevatorShaft.Ready.class, scan(shaft(77, 65, 69, 74))).shaft();

        assertEquals(List.of(65, 69, 74), shaft.landings());
        assertEquals(77, shaft.railTop());
        assertEquals(3, shaft.floors());
        assertEquals(2, shaft.floorAt(69));
        // Buttons are listed per floor in landing order; only floor 2 has one, one block above its
        // landing.
        assertEquals(List.of(List.of(), List.of(new BlockPos(-1, 70, -5)), List.of()), shaft.buttons());
        // Floors are numbered from 1, so floor 3 is the landing at 74.
        assertEquals(new BlockPos(0, 74, -4), shaft.landingDoor(3));
    }

    @Test
    void aShaftIsRefusedWithTheReasonAndTheCell() {
        // The top landing at 74 needs rail up to 77.
        assertEquals(new ElevatorShaft.Refused(ElevatorShaft.Reason.RAIL_TOO_SHORT, new BlockPos(0, 76, 0)),
                scan(shaft(75, 65, 69, 74)));

        // A solid block in the cabin's path, at a side column of the middle cell.
        ServerLevel level = shaft(77, 65, 69, 74);
        // x 1 is a side column; z -2 lies between the controller and the doors; y 71 lies between
        // landings 69 and 74.
        BlockPos stuck = new BlockPos(1, 71, -2);
        level.setBlock(stuck, new Block(BlockBehaviour.Properties.of()).defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(new ElevatorShaft.Refused(ElevatorShaft.Reason.BLOCKED, stuck), scan(level));
    }
}
