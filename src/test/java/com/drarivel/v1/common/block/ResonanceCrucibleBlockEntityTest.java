/*
 * Places a crucible by item use, then fills it with clicks from the main hand. The first round
 * puts in every item of the catalyst formula and takes out an astral catalyst. The second round
 * puts the catalyst and a pressure suit chestplate in and takes the chestplate out marked FUSED.
 * Between steps the test runs the server for FUSION_TICKS and reads the geckolib controller named
 * crucible to see which animation it would play.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.item.CherryItems;
import com.geckolib.animation.AnimationController;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The crucible placed and filled by the player: the catalyst fused from its formula, then an overdrive with it. */
class ResonanceCrucibleBlockEntityTest {
    @Test
    void theFormulaFusesToACatalystThatOverdrivesEquipment() {
        Host host = Host.start(message -> {
        });
        ServerPlayer player = host.player();
        BlockPos pos = player.blockPosition().offset(0, 0, 2);
        // The crucible item is used on the top face of the block below, so the crucible lands at
        // pos.
        use(player, pos.below(), new ItemStack(BuiltInRegistries.ITEM.getValue(CherryMod.id("resonance_crucible"))));
        ResonanceCrucibleBlockEntity crucible = (ResonanceCrucibleBlockEntity) player.level().getBlockEntity(pos);
        // The controller comes from the cache's manager for id 0. process(false) is called by hand
        // before each check so that the controller picks its current animation.
        AnimationController<?> animation = crucible.getAnimatableInstanceCache().getManagerForId(0)
                .getAnimationControllers().get("crucible");
        // A crucible that never fused idles.
        animation.process(false);
        assertEquals(ResonanceCrucibleBlockEntity.IDLE, animation.getCurrentRawAnimation());

        // Each ingredient of the formula goes in as a stack of 16, one click per ingredient, and
        // fusing must have begun once the last one is in.
        for (Item ingredient : FusionRecipes.catalystFormula().keySet()) {
            use(player, pos, new ItemStack(ingredient, 16));
        }
        assertTrue(crucible.isFusing());
        // Running exactly FUSION_TICKS ticks must finish the fusion, after which the controller
        // shows COMPLETE instead of IDLE.
        host.run("tick " + ResonanceCrucibleBlockEntity.FUSION_TICKS);
        animation.process(false);
        assertEquals(ResonanceCrucibleBlockEntity.COMPLETE, animation.getCurrentRawAnimation());
        // A click with an empty hand takes the fused product out into the main hand.
        use(player, pos, ItemStack.EMPTY);
        ItemStack catalyst = player.getMainHandItem();
        assertTrue(catalyst.is(CherryItems.ASTRAL_CATALYST));

        // Catalyst first, then the chestplate; after the same fusion time the chestplate comes out
        // FUSED, and every contents slot must be empty, so both inputs were used up.
        use(player, pos, catalyst);
        use(player, pos, new ItemStack(CherryItems.PRESSURE_SUIT_CHESTPLATE));
        host.run("tick " + ResonanceCrucibleBlockEntity.FUSION_TICKS);
        use(player, pos, ItemStack.EMPTY);
        assertEquals(OverdriveState.FUSED, player.getMainHandItem().get(CherryDataComponents.OVERDRIVE_STATE));
        assertTrue(crucible.contents().stream().allMatch(ItemStack::isEmpty));
    }

    /** A right click on the block's top face with the stack in the main hand. */
    private static void use(ServerPlayer player, BlockPos pos, ItemStack held) {
        // The held stack replaces whatever was in the main hand before the click.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        Host.useOn(player, pos, Direction.UP);
    }
}
