package com.drarivel.v1.common.transit.escalator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.deck.BeltDeck;
import com.drarivel.v1.network.DeckMotionPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * A player sets up a run on a scaffold: controller at (0, -55, 0) facing north, the lower landing
 * west of it, the upper landing 11 columns north and 3 blocks up. Ten 30-degree modules from the
 * player's hand fill the run, the belt carries the player from the bottom to the top, and
 * redstone at the controller turns it around.
 */
class EscalatorJobTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, -55, 0);

    @Test
    void modulesInstalledOnTheControllerMakeARunWhoseBeltCarriesTheRiderUp() {
        List<String> said = new ArrayList<>();
        Host host = Host.start(said::add);
        ServerPlayer player = host.player();
        ServerLevel level = player.level();
        level.setBlock(CONTROLLER, TransitBlocks.ESCALATOR_CONTROLLER.defaultBlockState()
                .setValue(EscalatorControllerBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        // Lower landing west of the controller at -55; upper landing 11 columns north and 3 up,
        // facing back south.
        level.setBlock(new BlockPos(-1, -55, 0), TransitBlocks.ESCALATOR_LANDING.defaultBlockState()
                .setValue(EscalatorModuleBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-1, -52, -11), TransitBlocks.ESCALATOR_LANDING.defaultBlockState()
                .setValue(EscalatorModuleBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);

        // The module's item is looked up through its block's registry key; 16 are handed over for
        // a run that needs 10.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(),
                new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(TransitBlocks.ESCALATOR_INCLINE_30)), 16));
        Host.useOn(player, CONTROLLER, Direction.UP);
        // Ten modules are taken and 6 stay in hand; on failure, everything the player was told
        // becomes the message.
        assertEquals(6, player.getMainHandItem().getCount(), () -> String.join("\n", said));
        host.run("tick 10");
        EscalatorControllerBlockEntity controller = (EscalatorControllerBlockEntity) level.getBlockEntity(CONTROLLER);
        assertTrue(controller.running(), () -> controller.status().getString());
        EscalatorBeltEntity belt = controller.beltEntity(level);
        assertNotNull(belt);
        host.run("tick 40");

        // The player steps onto the exposed tread nearest the bottom comb, as the client reports it.
        Vec3 comb = controller.assembly().combOrigin();
        // -1 means no tread has been chosen yet; the loop keeps the exposed tread closest to the
        // comb.
        int tread = -1;
        for (int t = 0; t < belt.treadCount(); t++) {
            if (belt.exposed(t) && (tread == -1 || belt.treadPose(t).origin().distanceTo(comb)
                    < belt.treadPose(tread).origin().distanceTo(comb))) {
                tread = t;
            }
        }
        Vec3 at = belt.treadPose(tread).origin();
        player.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
        // The bottom tread stands about one block above the lower landing at -55.
        assertEquals(-54.0, at.y, 0.5);
        // The tread index and a zero offset place the player at that tread's origin.
        ClientPlayNetworking.send(new DeckMotionPayload(belt.getId(), tread, 0.0, 0.0, 0.0, 0.0F, true));
        host.run("tick 200");

        // The rider ends one block above the upper landing at -52.
        assertEquals(-51.0, player.getY(), 0.2);

        // A redstone signal at the controller turns the run around.
        int up = controller.effectiveDirection();
        level.setBlock(CONTROLLER.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.run("tick 5");
        assertEquals(-up, controller.effectiveDirection());
    }
}
