/*
 * Registers spawn egg items for two entity types from CherryEntities as the class initializes.
 * Each goes through register, which sets the item's id and its spawnEgg entity type before
 * building a plain SpawnEggItem.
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

/** Spawn eggs for the defenders. Life-form spawn eggs live in {@link FaunaItems}. */
public final class DefenseItems {

    private DefenseItems() {
    }

    public static final Item GUARD_VILLAGER_SPAWN_EGG = register(
            "guard_villager_spawn_egg", CherryEntities.GUARD_VILLAGER);
    public static final Item SECURITY_ROBOT_SPAWN_EGG = register(
            "security_robot_spawn_egg", CherryEntities.SECURITY_ROBOT);

    /**
     * The entity type is read from CherryEntities when the field initializes, so those fields must
     * already hold their types by then.
     */
    private static Item register(String name, EntityType<?> type) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, CherryMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new SpawnEggItem(new Item.Properties().spawnEgg(type).setId(key)));
    }

    public static void init() {
    }
}
