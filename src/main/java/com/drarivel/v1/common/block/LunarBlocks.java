/*
 * Declares the lunar terrain, ore and crystal blocks as static fields, each built and registered
 * together with its block item by BlockRegistration.blockWithItem as the field initialisers run in
 * order. Nothing registers until the class is initialised, which a call to init forces under
 * Java's class-loading rules. Most light levels are fixed lambdas, but HELIUM3_GEYSER reads
 * HeliumGeyserBlock.ERUPTING from its block state, giving 12 while erupting and 4 otherwise, so
 * that property must already exist when the geyser is placed. The ore fields keep their concrete
 * block types so other code can reach their subclass members without casting.
 */
package com.drarivel.v1.common.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Terrain and ore blocks of the lunar dimension.
 */
public final class LunarBlocks {

    /**
     * Holder of static fields only; never instantiated.
     */
    private LunarBlocks() {
    }

    // ------------------------------------------------------------------
    // Terrain
    // ------------------------------------------------------------------

    public static final Block LUNAR_REGOLITH = BlockRegistration.blockWithItem("lunar_regolith", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.5f).sound(SoundType.SAND),
            0, new Item.Properties());

    /** Darker mare variant of the regolith. */
    public static final Block LUNAR_MARE_REGOLITH = BlockRegistration.blockWithItem("lunar_mare_regolith", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(0.5f).sound(SoundType.SAND),
            0, new Item.Properties());

    /**
     * Hardness 1.5 with blast resistance 6.0; requiring the correct tool means breaking it by hand
     * or with the wrong tool drops nothing.
     */
    public static final Block LUNAR_STONE = BlockRegistration.blockWithItem("lunar_stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6.0f)
                    .sound(SoundType.TUFF).requiresCorrectToolForDrops(),
            0, new Item.Properties());

    /**
     * Slightly harder than lunar stone (1.8 against 1.5) with the same blast resistance and the
     * same tool requirement.
     */
    public static final Block LUNAR_BASALT = BlockRegistration.blockWithItem("lunar_basalt", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).strength(1.8f, 6.0f)
                    .sound(SoundType.BASALT).requiresCorrectToolForDrops(),
            0, new Item.Properties());

    /** Charred, black regolith. */
    public static final Block SCORCHED_REGOLITH = BlockRegistration.blockWithItem("scorched_regolith", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.5f).sound(SoundType.GRAVEL),
            0, new Item.Properties());

    // ------------------------------------------------------------------
    // Ores / ore blocks
    // ------------------------------------------------------------------

    /** Faintly glowing ore; it has no loot table of its own. */
    public static final RegolithCoreOreBlock REGOLITH_CORE_ORE = BlockRegistration.blockWithItem("regolith_core_ore",
            RegolithCoreOreBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f, 6.0f)
                    .sound(SoundType.AMETHYST).lightLevel(state -> 2).noLootTable(),
            2,
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /** Helium-3 vent; glows brighter while erupting. */
    public static final HeliumGeyserBlock HELIUM3_GEYSER = BlockRegistration.blockWithItem("helium3_geyser",
            HeliumGeyserBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(2.5f, 6.0f)
                    .sound(SoundType.TUFF)
                    .lightLevel(state -> state.getValue(HeliumGeyserBlock.ERUPTING) ? 12 : 4)
                    .requiresCorrectToolForDrops(),
            2,
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /** Light-emitting crystal cluster that pops off when pushed. */
    public static final VoidQuartzClusterBlock VOID_QUARTZ_CLUSTER = BlockRegistration.blockWithItem("void_quartz_cluster",
            VoidQuartzClusterBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(1.5f)
                    .sound(SoundType.AMETHYST_CLUSTER).noOcclusion()
                    .lightLevel(state -> 6).pushReaction(PushReaction.DESTROY),
            1,
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The empty body is enough, because calling any static method first runs every field
     * initialiser above, and that registers the blocks.
     */
    public static void init() {
        // Class loading registers the blocks.
    }
}
