package com.drarivel.v1.common.item;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The Overdrive transformation: checks whether an item qualifies and builds its
 * overdriven copy.
 *
 * <p>A base qualifies when it has a {@code MAX_DAMAGE} component and is either a tool
 * ({@code TOOL} component), a weapon (carries {@code ATTACK_DAMAGE}), or armour
 * (equippable in an armour slot with a protective modifier).
 */
public final class OverdriveEngine {
    /** Damage, armour, toughness and mining-speed multiplier. */
    public static final double MULTIPLIER = 3.0;

    /** Knockback resistance granted per overdriven armour piece. */
    public static final double KNOCKBACK_RESISTANCE_PER_PIECE = 0.25;

    private OverdriveEngine() {}

    /** Whether {@code stack} carries an active Overdrive state. */
    public static boolean isOverdriven(ItemStack stack) {
        OverdriveState state = stack.get(CherryDataComponents.OVERDRIVE_STATE);
        return state != null && state.active();
    }

    /** Whether {@code stack} is a single, not yet overdriven, qualifying base. */
    public static boolean canOverdrive(ItemStack stack) {
        // Only a single unstacked item qualifies, and an already active Overdrive state blocks a
        // second application.
        if (stack.isEmpty() || stack.getCount() != 1 || isOverdriven(stack)) return false;
        if (!stack.has(DataComponents.MAX_DAMAGE)) return false;
        return stack.has(DataComponents.TOOL)
                || hasAttackDamage(stack)
                || armourSlot(stack).isPresent();
    }

    /** Builds the finished overdriven copy of {@code source}. Assumes {@link #canOverdrive}. */
    public static ItemStack apply(ItemStack source) {
        // The copy is always a single item, whatever the source count, and the source stack itself
        // is left unchanged.
        ItemStack result = source.copyWithCount(1);

        // The armour slot is read before the modifiers are rewritten, because armourSlot checks
        // the original armour and toughness entries.
        Optional<EquipmentSlot> armourSlot = armourSlot(result);
        ItemAttributeModifiers attributes =
                result.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // A stack with no modifier component gets the EMPTY default, so armour still receives the
        // knockback bonus.
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, multiplyAttributes(attributes, armourSlot));

        Tool tool = result.get(DataComponents.TOOL);
        if (tool != null) {
            result.set(DataComponents.TOOL, multiplyTool(tool));
        }

        result.set(CherryDataComponents.OVERDRIVE_STATE, OverdriveState.FUSED);
        result.set(DataComponents.RARITY, Rarity.EPIC);
        return result;
    }

    /**
     * How the flat (ADD_VALUE) component of an attack-damage modifier scales: it is
     * multiplied together with the player's base damage of 1, so flat {@code x} becomes
     * {@code MULTIPLIER × (x + 1) − 1} and the weapon's total attack damage is
     * multiplied by exactly {@code MULTIPLIER}.
     */
    public static double multipliedAttackModifier(double amount) {
        // Example: flat 6 means total damage 7 with the base of 1; 3 × 7 − 1 = 20, giving total 21
        // = 3 × 7.
        return MULTIPLIER * (amount + 1.0) - 1.0;
    }

    /**
     * Rescales an attribute-modifier component: defence and attack-damage flats get the
     * {@linkplain #MULTIPLIER multiplier} (attack-damage through
     * {@linkplain #multipliedAttackModifier its own formula}), every other
     * modifier is carried over untouched, and overdriven armour additionally
     * gets a flat knockback-resistance boost in its slot.
     */
    static ItemAttributeModifiers multiplyAttributes(
            ItemAttributeModifiers source, Optional<EquipmentSlot> armourSlot) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (ItemAttributeModifiers.Entry entry : source.modifiers()) {
            AttributeModifier modifier = entry.modifier();
            // Multiplicative operations are copied unchanged; only flat amounts are scaled.
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                if (same(entry.attribute(), Attributes.ATTACK_DAMAGE)) {
                    // The modifier id is kept so the replacement takes the place of the original
                    // entry instead of stacking with it.
                    modifier = new AttributeModifier(
                            modifier.id(),
                            multipliedAttackModifier(modifier.amount()),
                            modifier.operation());
                } else if (same(entry.attribute(), Attributes.ARMOR)
                        || same(entry.attribute(), Attributes.ARMOR_TOUGHNESS)) {
                    modifier = new AttributeModifier(
                            modifier.id(),
                            modifier.amount() * MULTIPLIER,
                            modifier.operation());
                }
            }
            builder.add(entry.attribute(), modifier, entry.slot(), entry.display());
        }
        // The id includes the slot name, so each armour piece adds its own 0.25; four pieces give
        // 1.0.
        armourSlot.ifPresent(slot -> builder.add(
                Attributes.KNOCKBACK_RESISTANCE,
                new AttributeModifier(
                        CherryMod.id("overdrive_knockback_" + slot.getSerializedName()),
                        KNOCKBACK_RESISTANCE_PER_PIECE,
                        AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.bySlot(slot)));
        return builder.build();
    }

    /** Multiplies the default mining speed and the speed of every rule that sets one. */
    static Tool multiplyTool(Tool tool) {
        // Rules without a speed stay empty; correctForDrops is kept, so harvestable blocks do not
        // change.
        List<Tool.Rule> rules = tool.rules().stream()
                .map(rule -> new Tool.Rule(
                        rule.blocks(), rule.speed().map(OverdriveEngine::multipliedSpeed), rule.correctForDrops()))
                .toList();
        return new Tool(rules, multipliedSpeed(tool.defaultMiningSpeed()),
                tool.damagePerBlock(), tool.canDestroyBlocksInCreative());
    }

    static float multipliedSpeed(float speed) {
        // The product is computed in double and clamped, so a huge speed caps at Float.MAX_VALUE
        // instead of becoming infinity.
        double boosted = speed * MULTIPLIER;
        return boosted >= Float.MAX_VALUE ? Float.MAX_VALUE : (float) boosted;
    }

    /** True when the item's modifiers include attack damage. */
    static boolean hasAttackDamage(ItemStack stack) {
        ItemAttributeModifiers modifiers =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return modifiers.modifiers().stream()
                .anyMatch(entry -> same(entry.attribute(), Attributes.ATTACK_DAMAGE));
    }

    /** The armour slot of {@code stack}, if it is equippable in one and protects the wearer. */
    static Optional<EquipmentSlot> armourSlot(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // Non-armour slots such as hands are rejected even when the item is equippable there.
        if (equippable == null || !equippable.slot().isArmor()) {
            return Optional.empty();
        }
        ItemAttributeModifiers modifiers =
                stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        boolean protective = modifiers.modifiers().stream().anyMatch(entry ->
                same(entry.attribute(), Attributes.ARMOR) || same(entry.attribute(), Attributes.ARMOR_TOUGHNESS));
        return protective ? Optional.of(equippable.slot()) : Optional.empty();
    }

    private static boolean same(Holder<Attribute> a, Holder<Attribute> b) {
        // Attributes are compared by registry key instead of holder identity, so holders from
        // different sources still match.
        return a.unwrapKey().equals(b.unwrapKey());
    }
}
