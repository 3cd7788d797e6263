/*
 * Registers simple particle types in field order when the class loads and records each one in ALL,
 * which all() shows read-only. The boolean given to register is passed to
 * FabricParticleTypes.simple as its alwaysShow flag. init() only forces the class to load.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class CherryParticles {
    /**
     * This must be declared before the particle constants, because static initializers run in
     * textual order; placed after them, register would call add on a null list.
     */
    private static final List<SimpleParticleType> ALL = new ArrayList<>();

    private CherryParticles() {
    }

    /**
     * Registering and appending in one step means every type appears in all() exactly once, in
     * declaration order.
     */
    private static SimpleParticleType register(String path, boolean alwaysShow) {
        SimpleParticleType type = Registry.register(
                BuiltInRegistries.PARTICLE_TYPE,
                CherryMod.id(path),
                FabricParticleTypes.simple(alwaysShow)
        );
        ALL.add(type);
        return type;
    }

    /**
     * The second argument is alwaysShow: true for stardust and most effects, false for steam_vent,
     * plasma_wisp, regolith_dust, tyre_smoke and both casing types.
     */
    public static final SimpleParticleType STARDUST = register("stardust", true);
    public static final SimpleParticleType SAKURA_AFTERIMAGE = register("sakura_afterimage", true);
    public static final SimpleParticleType STEAM_VENT = register("steam_vent", false);
    public static final SimpleParticleType ROCKET_FLAME = register("rocket_flame", true);
    public static final SimpleParticleType SHOCKWAVE_RING = register("shockwave_ring", true);
    public static final SimpleParticleType PLASMA_WISP = register("plasma_wisp", false);
    public static final SimpleParticleType METEOR_TRAIL = register("meteor_trail", true);
    public static final SimpleParticleType CLEAVE_SPARK = register("cleave_spark", true);
    public static final SimpleParticleType REGOLITH_DUST = register("regolith_dust", false);
    public static final SimpleParticleType TYRE_SMOKE = register("tyre_smoke", false);
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", true);
    public static final SimpleParticleType RAIL_FLASH = register("rail_flash", true);
    public static final SimpleParticleType RAIL_SHOCKWAVE = register("rail_shockwave", true);
    public static final SimpleParticleType RAIL_TRACER = register("rail_tracer", true);
    public static final SimpleParticleType VLS_SMOKE = register("vls_smoke", true);
    public static final SimpleParticleType WAKE_FOAM = register("wake_foam", true);
    public static final SimpleParticleType CASING = register("casing", false);
    public static final SimpleParticleType SHELL_CASING = register("shell_casing", false);

    /**
     * The unmodifiable view stays backed by ALL, and ALL is filled entirely during class
     * initialization, so callers see the full list in registration order.
     */
    public static List<SimpleParticleType> all() {
        return Collections.unmodifiableList(ALL);
    }

    /**
     * Loading the class runs every registration above, once.
     */
    public static void init() {
    }
}
