/*
 * Registers three mob effects when the class loads and keeps their registry holders. Each effect
 * is a CherryStatus that has only a category and a colour. Only em_stunned adds attribute
 * modifiers: two total-multiplier modifiers of -1.0, which scale movement speed and jump strength
 * by 1 + (-1.0) = 0. init() only forces class loading.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class CherryMobEffects {
    private CherryMobEffects() {
    }

    /**
     * registerForHolder returns the registry holder instead of the bare effect, and the constants
     * keep that holder.
     */
    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, CherryMod.id(path), effect);
    }

    public static final Holder<MobEffect> SUIT_BREACH = register("suit_breach",
            new CherryStatus(MobEffectCategory.HARMFUL, 0xD82A48));
    public static final Holder<MobEffect> EMP_JAMMED = register("emp_jammed",
            new CherryStatus(MobEffectCategory.HARMFUL, 0x7CC7FF));

    /** Movement speed and jump strength are zeroed through total-multiplier attribute
     *  modifiers while the effect lasts. */
    public static final Holder<MobEffect> EM_STUNNED = register("em_stunned",
            new CherryStatus(MobEffectCategory.HARMFUL, 0xF2B01E)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, CherryMod.id("effect.em_stunned.speed"),
                            -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.JUMP_STRENGTH, CherryMod.id("effect.em_stunned.jump"),
                            -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * The subclass adds no behaviour; it lets this class call MobEffect's protected constructor.
     */
    static final class CherryStatus extends MobEffect {
        CherryStatus(MobEffectCategory category, int colour) {
            super(category, colour);
        }
    }

    /**
     * Loading the class runs the three registrations above, once.
     */
    public static void init() {
    }
}
