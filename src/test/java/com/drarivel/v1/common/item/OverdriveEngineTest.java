/*
 * Checks OverdriveEngine on items built in place rather than taken from the registry. The armour
 * and knockback resistance are read back by summing the attribute modifiers on each stack. One
 * case fuses a pressure-suit chestplate and checks the copy's stats, rarity and state against the
 * untouched source. The other lists bases that canOverdrive turns down.
 */
package com.drarivel.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorType;
import org.junit.jupiter.api.Test;

class OverdriveEngineTest {

    /**
     * The id is set on the properties under the mod's namespace; the item is never registered.
     */
    private static Item item(String path, Item.Properties properties) {
        return new Item(properties.setId(ResourceKey.create(Registries.ITEM, CherryMod.id(path))));
    }

    /**
     * Adds up every modifier on the given attribute, matched by reference, so a stack with no
     * modifier component, or none for that attribute, yields 0. Object lets the Holder constants
     * from Attributes pass unchanged.
     */
    private static double amount(ItemStack stack, Object attribute) {
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().stream()
                .filter(entry -> entry.attribute() == attribute)
                .mapToDouble(entry -> entry.modifier().amount())
                .sum();
    }

    @Test
    void armourTriplesItsDefenceAndGainsKnockbackResistance() {
        // Pressure-suit material as a chestplate gives the source 6 armour, as the later check on
        // the source shows.
        ItemStack chest = new ItemStack(item("test_suit_chest",
                new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.CHESTPLATE)));
        assertTrue(OverdriveEngine.canOverdrive(chest));

        ItemStack fused = OverdriveEngine.apply(chest);
        // 18 is three times the source's 6.
        assertEquals(18.0, amount(fused, Attributes.ARMOR), 1e-9);
        assertEquals(0.25, amount(fused, Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals(Rarity.EPIC, fused.get(DataComponents.RARITY));
        assertEquals(OverdriveState.FUSED, fused.get(CherryDataComponents.OVERDRIVE_STATE));
        // The source is untouched, and the copy cannot be fused twice.
        assertEquals(6.0, amount(chest, Attributes.ARMOR), 1e-9);
        assertFalse(OverdriveEngine.canOverdrive(fused));
    }

    @Test
    void onlySingleWearableBasesQualify() {
        Item suit = item("test_suit_boots", new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.BOOTS));
        // A stack of two boots is refused although the item is armour, so only a single item
        // qualifies.
        assertFalse(OverdriveEngine.canOverdrive(new ItemStack(suit, 2)));
        // A bare item with neither durability nor equipment is refused.
        assertFalse(OverdriveEngine.canOverdrive(new ItemStack(item("test_plate", new Item.Properties()))));
        // Durability alone is not enough: the base must also be a tool, a weapon or armour.
        assertFalse(OverdriveEngine.canOverdrive(new ItemStack(item("test_worn", new Item.Properties().durability(64)))));
    }
}
