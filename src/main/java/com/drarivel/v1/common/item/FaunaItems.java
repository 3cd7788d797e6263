/*
 * Registers three spawn egg items for entity types in CherryEntities when the class initializes.
 * The empty init method exists only to trigger that loading.
 */
package com.drarivel.v1.common.item;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.CherryEntities;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/** Spawn eggs for the moon's life forms. */
public final class FaunaItems {

    private FaunaItems() {
    }

    public static final Item SELENITE_STALKER_SPAWN_EGG = register(
            "selenite_stalker_spawn_egg", CherryEntities.SELENITE_STALKER);
    public static final Item VOID_DRIFTER_SPAWN_EGG = register(
            "void_drifter_spawn_egg", CherryEntities.VOID_DRIFTER);
    public static final Item REGOLITH_DEVOURER_SPAWN_EGG = register(
            "regolith_devourer_spawn_egg", CherryEntities.REGOLITH_DEVOURER);

    /**
     * Uses the same steps as the helper in DefenseItems: create the key, attach it and the entity
     * type to fresh properties, then register the SpawnEggItem. Each call makes new properties, so
     * no two eggs share one.
     */
    private static Item register(String name, EntityType<?> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, CherryMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SpawnEggItem(new Item.Properties().spawnEgg(type).setId(key)));
    }

    public static void init() {
    }
}
