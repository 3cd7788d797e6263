package com.drarivel.v1.common.world;

import com.drarivel.v1.CherryMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Registers the mod's feature types. Each feature is a record that names its codec, so the registry holds the
 * codecs; configured features in data refer to them as {@code cherry:helium_geyser_field} and
 * {@code cherry:regolith_core_deposit}.
 */
public final class CherryWorldgen {
    private CherryWorldgen() {}

    public static void init() {
        // These ids must match the names used by configured features in data. Renaming one breaks
        // those features.
        Registry.register(BuiltInRegistries.FEATURE, CherryMod.id("helium_geyser_field"), HeliumGeyserFieldFeature.CODEC);
        Registry.register(BuiltInRegistries.FEATURE, CherryMod.id("regolith_core_deposit"), RegolithCoreDepositFeature.CODEC);
    }
}
