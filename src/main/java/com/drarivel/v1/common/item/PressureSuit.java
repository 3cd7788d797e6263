package com.drarivel.v1.common.item;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.google.common.collect.Maps;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The Pressure Suit armour material and checks for which suit pieces an entity wears.
 * Thermal Lining in every piece makes a thermal suit.
 *
 * <p>Suit checks read the equipped items on demand; there is no tick state.
 */
public final class PressureSuit {
    /** The equipment asset of the suit. */
    public static final ResourceKey<EquipmentAsset> ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, CherryMod.id("pressure_suit"));

    /** Items that repair the suit. */
    public static final TagKey<Item> REPAIR_INGREDIENTS =
            TagKey.create(Registries.ITEM, CherryMod.id("repairs_pressure_suit"));

    /**
     * The suit's armour profile: durability multiplier 15, enchantability 12,
     * no toughness or knockback resistance.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial(
            15,
            Maps.newEnumMap(Map.of(
                    ArmorType.BOOTS, 2,
                    ArmorType.LEGGINGS, 5,
                    ArmorType.CHESTPLATE, 6,
                    ArmorType.HELMET, 2,
                    ArmorType.BODY, 5)),
            12,
            SoundEvents.ARMOR_EQUIP_IRON,
            0.0F,
            0.0F,
            REPAIR_INGREDIENTS,
            ASSET);

    /**
     * Only static members; the class is never instantiated.
     */
    private PressureSuit() {}

    /** All four suit pieces worn. */
    public static boolean isWearingFullSuit(LivingEntity entity) {
        // Pieces are matched by exact item; any other helmet, including another mod's, breaks the
        // full suit.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(CherryItems.PRESSURE_SUIT_HELMET)
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(CherryItems.PRESSURE_SUIT_CHESTPLATE)
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(CherryItems.PRESSURE_SUIT_LEGGINGS)
                && entity.getItemBySlot(EquipmentSlot.FEET).is(CherryItems.PRESSURE_SUIT_BOOTS);
    }

    /** The full suit with a thermal lining in every piece. */
    public static boolean isWearingThermalSuit(LivingEntity entity) {
        // The lining is only checked after the full-suit check, so a lined piece of some other
        // armour never counts.
        return isWearingFullSuit(entity)
                && entity.getItemBySlot(EquipmentSlot.HEAD).has(CherryDataComponents.THERMAL_LINING)
                && entity.getItemBySlot(EquipmentSlot.CHEST).has(CherryDataComponents.THERMAL_LINING)
                && entity.getItemBySlot(EquipmentSlot.LEGS).has(CherryDataComponents.THERMAL_LINING)
                && entity.getItemBySlot(EquipmentSlot.FEET).has(CherryDataComponents.THERMAL_LINING);
    }

    /** Whether the suit helmet is worn, regardless of the other pieces. */
    public static boolean isWearingHelmet(LivingEntity entity) {
        // This holds with only the helmet worn, so callers can allow the helmet alone where the
        // full suit is not needed.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(CherryItems.PRESSURE_SUIT_HELMET);
    }
}
