package com.drarivel.v1.common.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The bodies a rocket can fly between, each with its level, its gravity as a fraction of Earth's and whether it has
 * an atmosphere.
 *
 * <p>The ordinal goes over the wire and into the rocket's saved destination, so the order EARTH, MOON, MARS is fixed.
 */
public enum CelestialBody {
    EARTH(Level.OVERWORLD, 1.0, true),
    MOON(MoonDimension.MOON, LunarGravity.MOON_FACTOR, false),
    /**
     * Mars pulls 0.38 of Earth's gravity.
     */
    MARS(MarsDimension.MARS, 0.38, true);

    private final ResourceKey<Level> dimension;
    private final double gravity;
    private final boolean atmosphere;

    CelestialBody(ResourceKey<Level> dimension, double gravity, boolean atmosphere) {
        this.dimension = dimension;
        this.gravity = gravity;
        this.atmosphere = atmosphere;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** Gravity as a fraction of Earth's. */
    public double gravity() {
        return gravity;
    }

    public boolean atmosphere() {
        return atmosphere;
    }

    /** Where a rocket on this body flies when no other destination is chosen; never this body. */
    public CelestialBody defaultDestination() {
        // The switch has no default, so adding a body will not compile until it is given a
        // destination here.
        return switch (this) {
            case EARTH -> MOON;
            case MOON, MARS -> EARTH;
        };
    }

    /** The body whose level this is; any level that is no body counts as Earth. */
    public static CelestialBody orEarth(Level level) {
        for (CelestialBody body : values()) {
            // Bodies match by dimension key alone.
            if (body.dimension.equals(level.dimension())) return body;
        }
        // Levels such as the Nether and the End count as Earth: full gravity, air to breathe and
        // not cold.
        return EARTH;
    }

    public static boolean offEarth(Level level) {
        return orEarth(level) != EARTH;
    }

    /** Whether the level's body has no air to breathe. */
    public static boolean airless(Level level) {
        // On Earth and Mars this is false. Only the Moon, having no atmosphere, is airless.
        return !orEarth(level).atmosphere();
    }

    /** Whether the level's body freezes the unprotected. */
    public static boolean isCold(Level level) {
        // Only Mars is cold. The airless Moon does not freeze.
        return orEarth(level) == MARS;
    }

    /** The gravity factor of the level's body; 1.0 for Earth and every other level. */
    public static double gravityOf(Level level) {
        return orEarth(level).gravity();
    }
}
