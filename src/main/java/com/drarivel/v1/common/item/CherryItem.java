/*
 * Gives the mod's items a tooltip ending in hint lines: each time a tooltip is built, the item and
 * its fixed line count are handed to Hints.appendItem.
 */
package com.drarivel.v1.common.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** An item of the mod whose tooltip ends with its numbered hint lines ({@link Hints#appendItem}). */
public class CherryItem extends Item {
    private final int hintLines;

    public CherryItem(Item.Properties properties, int hintLines) {
        super(properties);
        this.hintLines = hintLines;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        // Stack, context, display and flag go unused here, so every stack of one item shows the
        // same hints.
        Hints.appendItem(this, hintLines, builder);
    }
}
