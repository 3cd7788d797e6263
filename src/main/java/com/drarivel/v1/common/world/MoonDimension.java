package com.drarivel.v1.common.world;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Keys for the Moon dimension and its dimension type, and a check for whether a level is the Moon.
 */
public final class MoonDimension {
    private MoonDimension() {}

    public static final ResourceKey<Level> MOON = ResourceKey.create(Registries.DIMENSION, CherryMod.id("moon"));
    /**
     * The dimension key and the type key share the id "moon" but live in separate registries.
     */
    public static final ResourceKey<DimensionType> MOON_TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, CherryMod.id("moon"));

    /**
     * Compares only the dimension key, so a level with a different key but the Moon type doesn't
     * count.
     */
    public static boolean isMoon(Level level) {
        return MOON.equals(level.dimension());
    }
}
