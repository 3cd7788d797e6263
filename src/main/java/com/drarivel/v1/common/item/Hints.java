package com.drarivel.v1.common.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Helper for the numbered tooltip hint lines of items and blocks. */
public final class Hints {
    private Hints() {}

    /** Appends the hint lines {@code hint.1 … hint.lines} of {@code item} in gray. */
    public static void appendItem(Item item, int lines, Consumer<Component> builder) {
        // Both append methods build keys through key(), so the item and block lang entries always
        // follow one shape.
        append("item", BuiltInRegistries.ITEM.getKey(item), lines, builder);
    }

    public static void appendBlock(Block block, int lines, Consumer<Component> builder) {
        append("block", BuiltInRegistries.BLOCK.getKey(block), lines, builder);
    }

    /** The translation key of {@code line} for {@code id} — single source of the key shape. */
    public static String key(String kind, Identifier id, int line) {
        // Example: kind "item", id "cherry:lens", line 2 gives "item.cherry.lens.hint.2".
        return kind + "." + id.getNamespace() + "." + id.getPath() + ".hint." + line;
    }

    private static void append(
            String kind, Identifier id, int lines, Consumer<Component> builder) {
        // Lines are numbered from 1; a count of zero or less appends nothing.
        for (int line = 1; line <= lines; line++) {
            builder.accept(
                    Component.translatable(key(kind, id, line)).withStyle(ChatFormatting.GRAY));
        }
    }
}
