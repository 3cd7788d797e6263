/*
 * Rebuilds the crater layout from the world seed to check whether the origin column lies in a deep
 * crater. Only then does it take a short random walk from a point under the surface, turning any
 * stone or basalt it lands on into ore. Whether the generator uses legacy randomness is part of
 * that seed.
 */
package com.drarivel.v1.common.world;

import com.drarivel.v1.common.block.LunarBlocks;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Regolith Core pockets: placed only where {@link CraterMath#deepCraterAt} finds a deep crater, as a short random
 * walk of ore replacing {@link LunarBlocks#LUNAR_STONE} / {@link LunarBlocks#LUNAR_BASALT} a few blocks below the
 * surface.
 */
public record RegolithCoreDepositFeature() implements Feature {
    public static final MapCodec<RegolithCoreDepositFeature> CODEC = MapCodec.unit(RegolithCoreDepositFeature::new);

    @Override
    public MapCodec<RegolithCoreDepositFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Generators that are not noise-based count as non-legacy.
        boolean legacyRandom = generator instanceof NoiseBasedChunkGenerator noise
                && noise.generatorSettings().value().useLegacyRandomSource();
        long seed = CraterSeed.forWorld(level.getSeed(), legacyRandom);
        Optional<CraterMath.Crater> crater = CraterMath.deepCraterAt(seed, origin.getX(), origin.getZ());
        if (crater.isEmpty()) return false; // deposits only form inside deep craters

        int floor = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        // floor is the Y just above the top block, so the walk starts 3 to 8 below it; for a floor
        // of 70 it starts at Y 62 to 67.
        int centreY = floor - 3 - random.nextInt(6);
        // This allows 3 to 7 steps and counts visits, not ore placed.
        int blocks = 3 + random.nextInt(5);
        boolean placed = false;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(origin.getX(), centreY, origin.getZ());
        for (int i = 0; i < blocks; i++) {
            BlockState existing = level.getBlockState(cursor);
            if (existing.is(LunarBlocks.LUNAR_STONE) || existing.is(LunarBlocks.LUNAR_BASALT)) {
                level.setBlock(cursor, LunarBlocks.REGOLITH_CORE_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
                placed = true;
            }
            // Each axis moves by -1, 0 or 1, so the walk may stay put or revisit a block, which by
            // then is ore and is left alone.
            cursor.move(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
        }
        // This is false when no visited block was stone or basalt.
        return placed;
    }
}
