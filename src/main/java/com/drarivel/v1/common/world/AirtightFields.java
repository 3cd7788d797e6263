package com.drarivel.v1.common.world;

import com.drarivel.v1.common.block.PressureFieldProjectorBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/** Whether a point is sealed inside the field of a loaded pressure-field projector. */
public final class AirtightFields {
    private AirtightFields() {}

    public static boolean isInsideField(ServerLevel level, Vec3 point) {
        // A projector further than its radius can't cover the point, so only the chunks within
        // RADIUS blocks of it are searched. getChunkNow never loads a chunk: unloaded projectors
        // seal nothing.
        int reach = PressureFieldProjectorBlockEntity.RADIUS;
        // Shifting right by 4 floors toward negative infinity, so negative coordinates land in the
        // right chunk. With a reach of 16, x = 100.5 spans chunks 5 to 7.
        int minX = (Mth.floor(point.x) - reach) >> 4;
        int maxX = (Mth.floor(point.x) + reach) >> 4;
        int minZ = (Mth.floor(point.z) - reach) >> 4;
        int maxZ = (Mth.floor(point.z) + reach) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                // The chunk is not loaded, so its projectors are not considered.
                if (chunk == null) continue;
                // Every projector in a chunk is tried whatever its height. covers alone decides
                // whether Y matters.
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof PressureFieldProjectorBlockEntity projector && projector.covers(point)) {
                        // The first projector that covers the point settles it. Search order does
                        // not change the result.
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
