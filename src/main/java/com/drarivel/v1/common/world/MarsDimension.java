package com.drarivel.v1.common.world;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Keys for the Mars dimension and its dimension type, and a check for whether a level is Mars.
 */
public final class MarsDimension {
    private MarsDimension() {}

    /**
     * The dimension key and the type key share the id "mars" but live in separate registries.
     */
    public static final ResourceKey<Level> MARS = ResourceKey.create(Registries.DIMENSION, CherryMod.id("mars"));
    public static final ResourceKey<DimensionType> MARS_TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, CherryMod.id("mars"));

    /**
     * Compares only the dimension key, so a level with a different key but the Mars type doesn't
     * count.
     */
    public static boolean isMars(Level level) {
        return MARS.equals(level.dimension());
    }
}
