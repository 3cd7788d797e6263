/*
 * Declares tag keys in the mod namespace for items, blocks and entity types. Creating a TagKey
 * registers nothing: which entries belong to a tag comes from tag data loaded with the data pack,
 * so if that data is missing, the tag has no members. The keys are plain constants, so this class
 * has no init() and needs none.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class CherryTags {
    private CherryTags() {
    }

    public static final TagKey<Item> CLEAVE_WEAPONS =
            TagKey.create(Registries.ITEM, CherryMod.id("cleave_weapons"));
    public static final TagKey<Block> METEOR_REPLACEABLE =
            TagKey.create(Registries.BLOCK, CherryMod.id("meteor_replaceable"));
    public static final TagKey<Block> BURROWABLE =
            TagKey.create(Registries.BLOCK, CherryMod.id("burrowable"));
    /** Entity types that turrets target. */
    public static final TagKey<EntityType<?>> TURRET_TARGETS =
            TagKey.create(Registries.ENTITY_TYPE, CherryMod.id("turret_targets"));
    /** Entity types that turrets never target. */
    public static final TagKey<EntityType<?>> TURRET_NEVER =
            TagKey.create(Registries.ENTITY_TYPE, CherryMod.id("turret_never"));
}
