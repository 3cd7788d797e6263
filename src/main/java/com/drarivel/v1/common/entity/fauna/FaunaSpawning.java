/*
 * Spawn checks for fauna, with the parameter list of Minecraft's spawn placement predicates. Both
 * public predicates first call allowed, which rejects peaceful difficulty. onGround then applies
 * the standard mob rules, and inOpenAir only asks whether the position sees the sky.
 */
package com.drarivel.v1.common.entity.fauna;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Spawnfilteret for faunaen.
 *
 * <p>I fredelig spawner ingenting.</p>
 */
public final class FaunaSpawning {

    private FaunaSpawning() {}

    /** Den felles sjekken. Aldri true i fredelig. */
    public static boolean allowed(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL;
    }

    /** Gående: vanlige mob-spawnregler. */
    public static boolean onGround(EntityType<? extends Mob> type, ServerLevelAccessor level,
                                   EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The && stops at allowed, so in peaceful the mob rules are never evaluated.
        return allowed(level, pos, random) && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    /** Bare der posisjonen ser himmelen. */
    public static boolean inOpenAir(EntityType<? extends Mob> type, ServerLevelAccessor level,
                                    EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Skips checkMobSpawnRules entirely; sky visibility is the only extra condition.
        return allowed(level, pos, random) && level.canSeeSky(pos);
    }
}
