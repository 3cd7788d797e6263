package com.drarivel.v1.common.airport;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The dome registry: each {@link AtcRadarBlockEntity dome} registers itself on server tick, and
 * consoles look up the nearest one here. Keyed weakly by level, so domes of different dimensions
 * never see each other and a level's entries go away once the level is garbage-collected.
 */
public final class AtcDomes {
    /** Operating radius between a console and its dome, in blocks. */
    public static final double LINK_RADIUS = 32.0;

    private static final Map<Level, Set<BlockPos>> LEVELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AtcDomes() {
    }

    /** Registers a dome; called from {@link AtcRadarBlockEntity#serverTick}. */
    public static void register(Level level, BlockPos pos) {
        // The position is stored immutable, so a mutable BlockPos passed by the caller cannot
        // change the set entry later. Repeated registration is harmless because this is a set.
        LEVELS.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet()).add(pos.immutable());
    }

    /** Unregisters a removed dome; called from {@link AtcRadarBlockEntity#setRemoved}. */
    public static void unregister(Level level, BlockPos pos) {
        Set<BlockPos> domes = LEVELS.get(level);
        if (domes != null) domes.remove(pos);
    }

    /**
     * The dome closest to the position within the radius, or null. Ties break on the block
     * position's natural order so the choice is deterministic.
     */
    @Nullable
    public static BlockPos nearest(Level level, BlockPos from, double radius) {
        Set<BlockPos> domes = LEVELS.get(level);
        if (domes == null) return null;
        BlockPos best = null;
        // Starts at the squared radius, so a dome exactly on the radius still qualifies through
        // the tie branch.
        double bestDist = radius * radius;
        for (BlockPos dome : domes) {
            double dist = dome.distSqr(from);
            // Equal distances pick the smaller position, so the choice does not depend on set
            // iteration order.
            if (dist < bestDist || (dist == bestDist && (best == null || dome.compareTo(best) < 0))) {
                best = dome;
                bestDist = dist;
            }
        }
        return best;
    }
}
