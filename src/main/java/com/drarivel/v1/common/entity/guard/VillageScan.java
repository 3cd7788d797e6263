package com.drarivel.v1.common.entity.guard;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * World queries for guarded villages: surveying a village around its bell
 * and finding the nearest bell, only once the surrounding chunks are loaded.
 */
public final class VillageScan {

    private VillageScan() {
    }

    /** Search radius around the centre, in blocks. */
    public static final int RADIUS = 48;

    /** Probe radius, in blocks. */
    public static final int PROBE_RADIUS = 48;

    /** Vertical half-height of the villager search box, in blocks. */
    public static final int VILLAGER_HALF_HEIGHT = 16;

    public record Survey(
            BlockPos anchor,
            boolean vanillaVillage,
            boolean bellPresent,
            int beds,
            int villagers
    ) {
    }

    public static boolean loaded(final ServerLevel level, final BlockPos centre, final int radius) {
        // Every chunk the POI query can read must be present on the server,
        // and every chunk in the radius must have its entities loaded.
        if (!VillageRules.squareLoaded(
                (cx, cz) -> level.getChunkSource().getChunkNow(cx, cz) != null,
                centre.getX(),
                centre.getZ(),
                radius
        )) {
            return false;
        }

        // Shift binds looser than the minus, so this is (x - radius) >> 4, an arithmetic floor to
        // the chunk index that also handles negatives.
        final int minX = centre.getX() - radius >> 4;
        final int maxX = centre.getX() + radius >> 4;
        final int minZ = centre.getZ() - radius >> 4;
        final int maxZ = centre.getZ() + radius >> 4;

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // Chunk presence alone is not enough: villager counts would read low in a chunk
                // whose entities have not loaded.
                if (!level.areEntitiesLoaded(ChunkPos.pack(cx, cz))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the packed chunk is present on the server with its entities loaded. */
    public static boolean chunkReady(final ServerLevel level, final long packed) {
        // Both tests must hold for a miss to count, so a guard in a chunk not yet populated is not
        // taken as gone.
        return level.getChunkSource().getChunkNow(ChunkPos.getX(packed), ChunkPos.getZ(packed)) != null
                && level.areEntitiesLoaded(packed);
    }

    /** Surveys {@code anchor}, or nothing when the ground around it is not loaded. */
    public static Optional<Survey> survey(final ServerLevel level, final BlockPos anchor) {
        // Surveying unloaded ground would undercount beds and villagers, so nothing is returned
        // instead of a low result.
        if (!loaded(level, anchor, RADIUS)) {
            return Optional.empty();
        }

        final PoiManager poi = level.getPoiManager();
        // The section distance of 2 is separate from RADIUS, so this test can differ from the bed
        // and villager search area.
        final boolean vanillaVillage = level.isCloseToVillage(anchor, 2);
        final boolean bellPresent = poi.existsAtPosition(PoiTypes.MEETING, anchor);
        final int beds = (int) poi.getCountInRange(
                holder -> holder.is(PoiTypes.HOME),
                anchor,
                RADIUS,
                PoiManager.Occupancy.ANY
        );
        // The box reaches only 16 blocks up and down, so villagers far above or below the bell are
        // not counted.
        final int villagers = level.getEntitiesOfClass(
                Villager.class,
                new AABB(anchor).inflate(RADIUS, VILLAGER_HALF_HEIGHT, RADIUS),
                Entity::isAlive
        ).size();

        return Optional.of(new Survey(anchor.immutable(), vanillaVillage, bellPresent, beds, villagers));
    }

    /** The nearest gathering point within {@link #RADIUS}. */
    public static Optional<BlockPos> nearestBell(final ServerLevel level, final BlockPos probe) {
        if (!loaded(level, probe, RADIUS)) {
            return Optional.empty();
        }
        return level.getPoiManager().findClosest(
                holder -> holder.is(PoiTypes.MEETING),
                probe,
                RADIUS,
                PoiManager.Occupancy.ANY
        );
    }
}
