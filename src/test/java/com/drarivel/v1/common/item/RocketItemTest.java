/*
 * Drives the rocket item through the player's block-use path. Using it beside the centre of a
 * launch pad eight blocks south docks it there. Three refused uses follow: on the occupied pad, on
 * a second pad with stone above it, and on bare ground. Each refusal must say its reason once, in
 * order, to the message consumer given to Host. After /cherry moon, a rocket used on plain ground
 * stands LANDED at the player's height.
 */
package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The rocket item docks on a launch pad, stands on the ground off Earth, and says why anywhere else. */
class RocketItemTest {
    /**
     * The pad's item is looked up in the item registry by the launch-pad block's own key.
     */
    private static final Item PAD = BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(CherryBlocks.LAUNCH_PAD));
    /**
     * said must be declared before host: initialisers run in order, and said::add on a still-null
     * field would throw.
     */
    private final List<String> said = new ArrayList<>();
    private final Host host = Host.start(said::add);
    private final ServerPlayer player = host.player();

    @Test
    void docksOnAPadStandsOffEarthAndRefusesElsewhere() {
        BlockPos ground = player.blockPosition().below();
        // The pad sits at the player's feet level eight blocks south and is placed by using the
        // item on the ground block under it.
        BlockPos pad = ground.offset(0, 1, 8);
        use(PAD, pad.below());
        // Used one block east of the centre, the rocket still docks at the centre block entity
        // checked below.
        use(CherryItems.APEX1_ROCKET, pad.offset(1, 0, 0));

        RocketEntity rocket = rocket();
        LaunchpadBlockEntity centre = assertInstanceOf(LaunchpadBlockEntity.class, player.level().getBlockEntity(pad));
        assertEquals(RocketPhase.DOCKED, rocket.phase());
        assertEquals(centre.rocketBase(), rocket.position());
        assertEquals(rocket.getUUID(), centre.dockedRocket().orElseThrow());

        // The centre already holds a rocket, giving the first message.
        use(CherryItems.APEX1_ROCKET, pad);
        BlockPos roofed = pad.offset(8, 0, 0);
        use(PAD, roofed.below());
        // Stone five blocks above the second pad's centre takes the headroom, giving "No room".
        player.level().setBlock(roofed.above(5), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        use(CherryItems.APEX1_ROCKET, roofed);
        // Bare ground with no pad, still off the moon, gives the last message.
        use(CherryItems.APEX1_ROCKET, ground);
        assertEquals(List.of("That launch pad already holds a rocket.", "No room for the rocket here.",
                "Place the rocket on a launch pad."), said);

        host.run("/cherry moon");
        use(CherryItems.APEX1_ROCKET, player.blockPosition().offset(0, -1, 4));
        RocketEntity landed = rocket();
        assertEquals(RocketPhase.LANDED, landed.phase());
        // The rocket stands on top of the block it was used on, level with the player's feet.
        assertEquals(player.getY(), landed.getY());
    }

    private RocketEntity rocket() {
        // Takes the first rocket within 16 blocks of the player; getFirst throws if there is none.
        return player.level().getEntitiesOfClass(RocketEntity.class, player.getBoundingBox().inflate(16)).getFirst();
    }

    /** The player holds one of the item and uses it on the top face of the block. */
    private void use(Item item, BlockPos block) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Host.useOn(player, block, Direction.UP);
    }
}
