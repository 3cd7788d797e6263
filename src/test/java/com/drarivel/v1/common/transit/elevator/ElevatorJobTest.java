package com.drarivel.v1.common.transit.elevator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.transit.TransitRequests;
import com.drarivel.v1.network.DeckMotionPayload;
import com.drarivel.v1.network.ElevatorSelectFloorC2SPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * A player builds a shaft facing north from a controller at (0, -60, 10): rail up to -52, landings
 * at -59 and -55 with doors at z 6, a call button beside the lower door. The cabin is installed,
 * boarded, sent to floor 2 with its rider, called back down and
 * given back as an item when the controller is broken.
 */
class ElevatorJobTest {
    /**
     * The shaft runs north from here: rail in this column, landing doors four blocks on at z 6.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, -60, 10);

    @Test
    void aBuiltShaftTakesItsCabinCarriesItsRiderUpAndAnswersAHallCall() {
        List<String> said = new ArrayList<>();
        Host host = Host.start(said::add);
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        level.setBlock(CONTROLLER, TransitBlocks.ELEVATOR_CONTROLLER.defaultBlockState()
                .setValue(ElevatorControllerBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        // A redstone block beside the controller is its power source, reported as "Powered by
        // redstone" once the shaft is ready.
        level.setBlock(CONTROLLER.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The rail stops at -53, one cell short, so the first use reports the missing cell at -52.
        for (int y = -59; y <= -53; y++) {
            level.setBlock(CONTROLLER.atY(y), TransitBlocks.MAGLEV_RAIL.defaultBlockState()
                    .setValue(MaglevRailBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        }
        for (int y : new int[]{-59, -55}) {
            BlockPos door = new BlockPos(0, y, 6);
            BlockState state = TransitBlocks.ELEVATOR_LANDING_DOOR.defaultBlockState()
                    .setValue(ElevatorLandingDoorBlock.FACING, Direction.NORTH);
            level.setBlock(door, state, Block.UPDATE_ALL);
            // setBlock alone does not run the placement hook, so each door is placed the way a
            // player would place it.
            TransitBlocks.ELEVATOR_LANDING_DOOR.setPlacedBy(level, door, state, player, ItemStack.EMPTY);
        }
        // One block west of the lower door and one block north of it, on the landing side.
        BlockPos button = new BlockPos(-1, -59, 5);
        level.setBlock(button, TransitBlocks.ELEVATOR_CALL_BUTTON.defaultBlockState()
                .setValue(ElevatorCallButtonBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);

        // One rail short of the top landing's headroom: the controller says why.
        host.run("tick 1");
        Host.useOn(player, CONTROLLER, Direction.UP);
        assertEquals("The rail needs more headroom at 0, -52, 10.", said.getLast());
        level.setBlock(CONTROLLER.atY(-52), TransitBlocks.MAGLEV_RAIL.defaultBlockState()
                .setValue(MaglevRailBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        host.run("tick 40");
        Host.useOn(player, CONTROLLER, Direction.UP);
        assertEquals("Ready: 2 floors · Powered by redstone", said.getLast());

        // The cabin item must be in the selected slot; installing it uses the item up, so the hand
        // is empty afterwards.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(CherryItems.ELEVATOR_CABIN));
        Host.useOn(player, CONTROLLER, Direction.UP);
        ElevatorControllerBlockEntity controller = (ElevatorControllerBlockEntity) level.getBlockEntity(CONTROLLER);
        ElevatorCabinEntity cabin = controller.cabinEntity(level);
        assertNotNull(cabin);
        assertTrue(player.getMainHandItem().isEmpty());

        // The player steps in, as the client reports a move onto the cabin's floor, and picks floor 2.
        Vec3 inside = cabin.deckPose().toLocal(new Vec3(0.5, -59.0, 8.5));
        // The server position matches the point the client reports, so the move is read as a step
        // onto the floor.
        player.snapTo(0.5, -59.0, 8.5, 0.0F, 0.0F);
        ClientPlayNetworking.send(new DeckMotionPayload(cabin.getId(), DeckMotionPayload.NO_TREAD, inside.x, inside.y, inside.z,
                0.0F, true));
        host.run("tick 1");
        // One tick is enough for the reported move to make the cabin the player's root deck.
        assertSame(cabin, TransitRequests.rootDeck(player));
        // A villager seated on the cabin itself rides along and does not block the rise.
        Villager seated = EntityType.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        seated.snapTo(cabin.getX(), cabin.getY(), cabin.getZ(), 0.0F, 0.0F);
        level.addFreshEntity(seated);
        // The villager is a passenger of the cabin, not a rider on its floor.
        assertTrue(seated.startRiding(cabin, true));
        ClientPlayNetworking.send(new ElevatorSelectFloorC2SPayload(cabin.getId(), 2));
        // 200 ticks is the allowance for the four-block rise, including the doors.
        host.run("tick 200");
        assertEquals(2, cabin.floor());
        // Floor 2 is the landing at -55, so the rider stands at that height.
        assertEquals(-55.0, player.getY(), 0.01);

        // The hall button at the ground landing calls it back down.
        Host.useOn(player, button, Direction.NORTH);
        host.run("tick 200");
        assertEquals(1, cabin.floor());

        // Breaking the controller takes the cabin away and drops its item at the ground landing.
        assertTrue(Host.breakBlock(player, CONTROLLER));
        assertTrue(cabin.isRemoved());
        // The drop is looked for in the single block on the landing side of the lower door.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(0, -59, 5)))
                .stream().anyMatch(drop -> drop.getItem().is(CherryItems.ELEVATOR_CABIN)));
    }
}
