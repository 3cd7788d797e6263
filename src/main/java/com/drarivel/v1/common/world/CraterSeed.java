package com.drarivel.v1.common.world;

import java.util.Random;

/**
 * The seed of a world's crater field. Terrain and features both derive it here from the world seed, so they
 * see the same craters.
 */
public final class CraterSeed {
    private CraterSeed() {}

    /** Sets the crater field apart from other fields drawn from the same world seed. */
    static final long SALT = 0x43524154455253L; // "CRATERS"

    /**
     * The crater-field seed for a world. {@code legacyRandom} follows the generator's random family: legacy
     * generators draw from the {@link Random} sequence, the others from a 64-bit mix, so the same world seed
     * gives different fields in the two, as it gives different terrain.
     */
    public static long forWorld(long worldSeed, boolean legacyRandom) {
        // Changing SALT moves the crater field of every existing world.
        long salted = worldSeed ^ SALT;
        // Both branches are deterministic, so the same world seed and family always give the same
        // field.
        return legacyRandom ? new Random(salted).nextLong() : CraterMath.mix(salted);
    }
}
