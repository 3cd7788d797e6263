// Stand-in for OUKA's GridService: pylons per level, feeding every offered participant in reach by its demand.
package com.ouka.v1.industry.energy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class GridService {
	private static final Map<ResourceKey<Level>, List<BlockPos>> PYLONS = new HashMap<>();

	private GridService() {
	}

	/** A pylon stands at pos; the grid it feeds reaches {@link GridTopology#PYLON_REACH} blocks around it. */
	public static void addPylon(ServerLevel level, BlockPos pos) {
		PYLONS.computeIfAbsent(level.dimension(), key -> new ArrayList<>()).add(pos.immutable());
	}

	/** This tick's offer: a participant in reach of a pylon receives what it demands. */
	public static void offer(ServerLevel level, GridParticipant participant) {
		if (reportAt(level, participant.gridPos()) != null) {
			participant.receive(participant.demand());
		}
	}

	/** The network at pos: the nearest pylon in reach, or null when none is. */
	public static @Nullable NetworkReport reportAt(ServerLevel level, BlockPos pos) {
		BlockPos nearest = null;
		for (BlockPos pylon : PYLONS.getOrDefault(level.dimension(), List.of())) {
			if (pylon.distSqr(pos) <= (double) GridTopology.PYLON_REACH * GridTopology.PYLON_REACH
					&& (nearest == null || pylon.distSqr(pos) < nearest.distSqr(pos))) {
				nearest = pylon;
			}
		}
		return nearest == null ? null : new NetworkReport(nearest);
	}

	public record NetworkReport(BlockPos pylon) {
	}
}
