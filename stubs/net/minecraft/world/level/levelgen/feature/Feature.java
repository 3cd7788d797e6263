// Stand-in for Minecraft's Feature: something placed into the world while it generates.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public interface Feature {
	/** How the feature is written in data; registered in the feature registry. */
	MapCodec<? extends Feature> codec();

	/** Places the feature at {@code origin}; false when nothing was placed. */
	boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
