/*
 * Keys only name the damage types and register nothing; the types must come from data in the
 * level's registries. Each source helper resolves a key through holder() and wraps the result in a
 * DamageSource, with or without the entities involved.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Keys of the data-driven damage types and helpers that build damage sources from them. */
public final class CherryDamageTypes {
    public static final ResourceKey<DamageType> VACUUM = key("vacuum");
    public static final ResourceKey<DamageType> DIMENSIONAL_CLEAVE = key("dimensional_cleave");
    public static final ResourceKey<DamageType> METEOR_IMPACT = key("meteor_impact");
    public static final ResourceKey<DamageType> GUIDED_MISSILE = key("guided_missile");
    public static final ResourceKey<DamageType> RAILGUN = key("railgun");
    public static final ResourceKey<DamageType> FIREARM = key("firearm");
    public static final ResourceKey<DamageType> EM_STUN = key("em_stun");
    public static final ResourceKey<DamageType> TURRET = key("turret");

    private CherryDamageTypes() {
    }

    /**
     * All keys share the damage-type registry and the mod namespace, so the path alone must be
     * unique here.
     */
    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, CherryMod.id(path));
    }

    /**
     * Both lookups throw rather than return null, so a key with no matching loaded damage type
     * fails right at the call.
     */
    public static Holder<DamageType> holder(Level level, ResourceKey<DamageType> key) {
        return level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
    }

    public static DamageSource source(Level level, ResourceKey<DamageType> key) {
        return new DamageSource(holder(level, key));
    }

    /**
     * Passes direct and causing straight to DamageSource; either may be null, for example when no
     * entity is involved.
     */
    public static DamageSource source(Level level, ResourceKey<DamageType> key,
                                      @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(level, key), direct, causing);
    }
}
