/*
 * Declares martian stone and two ores as static fields, each registered with its item by
 * BlockRegistration.blockWithItem when the class initialises, which a call to init forces. Both
 * ores are DropExperienceBlock instances: ferrite always yields 0 experience, while perchlorate
 * salt rolls a uniform 2 to 5 inclusive each time it is broken.
 */
package com.drarivel.v1.common.block;

import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Terrain and ore blocks of the martian dimension.
 */
public final class MartianBlocks {

    /**
     * Holder of static fields only; never instantiated.
     */
    private MartianBlocks() {
    }

    // ------------------------------------------------------------------
    // Terrain + ores
    // ------------------------------------------------------------------

    public static final Block MARTIAN_STONE = BlockRegistration.blockWithItem("martian_stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_RED).strength(1.5f, 6.0f)
                    .sound(SoundType.TUFF).requiresCorrectToolForDrops(),
            0, new Item.Properties());

    /** Ferrite ore; drops no experience. */
    public static final Block MARTIAN_FERRITE_ORE = BlockRegistration.blockWithItem("martian_ferrite_ore",
            p -> new DropExperienceBlock(ConstantInt.of(0), p),
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_RED).strength(3.0f, 3.0f)
                    .sound(SoundType.TUFF).requiresCorrectToolForDrops(),
            1, new Item.Properties());

    /** Faintly glowing salt ore that drops 2–5 experience. */
    public static final Block PERCHLORATE_SALT_ORE = BlockRegistration.blockWithItem("perchlorate_salt_ore",
            p -> new DropExperienceBlock(UniformInt.of(2, 5), p),
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(3.0f, 3.0f)
                    .sound(SoundType.TUFF).requiresCorrectToolForDrops()
                    .lightLevel(state -> 3),
            1, new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Calling this runs the field initialisers, and so the registrations, once per class load.
     */
    public static void init() {
        // Class loading registers the blocks.
    }
}
