/*
 * For each of one to three attempts it draws a column within four blocks of the origin and drops
 * to the worldgen surface. It turns the top block into a vent only if that block is regolith with
 * empty space above it, then rims the vent from regolith at the same height. The record holds no
 * state, so the unit codec is its whole serialized form.
 */
package com.drarivel.v1.common.world;

import com.drarivel.v1.common.block.LunarBlocks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Turns one to three surface regolith blocks near the origin into {@link LunarBlocks#HELIUM3_GEYSER} vents, each
 * with a patchy rim of {@link LunarBlocks#LUNAR_BASALT}.
 */
public record HeliumGeyserFieldFeature() implements Feature {
    public static final MapCodec<HeliumGeyserFieldFeature> CODEC = MapCodec.unit(HeliumGeyserFieldFeature::new);

    @Override
    public MapCodec<HeliumGeyserFieldFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // nextInt(3) gives 0 to 2, so there are 1 to 3 attempts; a failed attempt is skipped, not
        // retried.
        int vents = 1 + random.nextInt(3);
        boolean placed = false;
        for (int i = 0; i < vents; i++) {
            // Each offset is nextInt(9) - 4, which is -4 to 4, giving a 9x9 square; the Y is
            // replaced on the next line.
            BlockPos surface = origin.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            surface = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, surface);
            // The heightmap position is the first space above the top block, so the block below it
            // is the candidate vent.
            BlockPos ground = surface.below();
            BlockState groundState = level.getBlockState(ground);
            if (!groundState.is(LunarBlocks.LUNAR_MARE_REGOLITH) && !groundState.is(LunarBlocks.LUNAR_REGOLITH)) {
                continue;
            }
            if (!level.isEmptyBlock(surface)) {
                continue;
            }
            level.setBlock(ground, LunarBlocks.HELIUM3_GEYSER.defaultBlockState(), Block.UPDATE_CLIENTS);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre is the vent itself. Each of the 8 neighbours is otherwise skipped
                    // on a 1-in-3 roll, so about 5 of 8 are tried.
                    if (dx == 0 && dz == 0 || random.nextInt(3) == 0) {
                        continue;
                    }
                    BlockPos rim = ground.offset(dx, 0, dz);
                    if (level.getBlockState(rim).is(LunarBlocks.LUNAR_MARE_REGOLITH)
                            || level.getBlockState(rim).is(LunarBlocks.LUNAR_REGOLITH)) {
                        level.setBlock(rim, LunarBlocks.LUNAR_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            placed = true;
        }
        // This is false only when every attempt failed its ground or air check.
        return placed;
    }
}
