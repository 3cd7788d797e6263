package com.drarivel.v1.common.block;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.item.Hints;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers a block of the mod together with its block item.
 */
public final class BlockRegistration {

    /**
     * Static helper only; never instantiated.
     */
    private BlockRegistration() {
    }

    /**
     * Registers the factory's block under {@code cherry:path} and a block item of the same id,
     * whose tooltip ends with {@code hintLines} hint lines ({@link Hints#appendBlock}).
     */
    public static <B extends Block> B blockWithItem(String path, Function<BlockBehaviour.Properties, B> factory,
            BlockBehaviour.Properties blockProperties, int hintLines, Item.Properties itemProperties) {
        // setId must run before the factory builds the block or item, because their constructors
        // read the id from the properties.
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, CherryMod.id(path));
        B block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.apply(blockProperties.setId(blockKey)));
        // The block and item share one path. For example, "launch_pad" registers both
        // cherry:launch_pad.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, CherryMod.id(path));
        // The item takes the block's name (block.cherry.<path>) and the block's hint lines.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, itemProperties.setId(itemKey).useBlockDescriptionPrefix()) {
                    // super is not called, so the hint lines are the only tooltip lines this
                    // override adds.
                    @Override
                    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                                Consumer<Component> builder, TooltipFlag flag) {
                        // The block is captured, so the tooltip always describes the block
                        // registered above with the caller's hintLines, for example 2 for the
                        // launch pad.
                        Hints.appendBlock(block, hintLines, builder);
                    }
                });
        // The registered instance is returned so a static field can hold it.
        return block;
    }
}
