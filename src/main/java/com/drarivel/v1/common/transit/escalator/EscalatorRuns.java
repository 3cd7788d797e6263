package com.drarivel.v1.common.transit.escalator;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Per-level index from escalator block positions to the controller that owns
 * them. Controllers rescan when loaded and are forgotten when unloaded.
 */
public final class EscalatorRuns {
	/**
	 * The map is weak-keyed on the level, so an unloaded level's index is dropped without an
	 * explicit clear.
	 */
	private static final Map<ServerLevel, Long2ObjectOpenHashMap<BlockPos>> RUNS = new WeakHashMap<>();

	private EscalatorRuns() {
	}

	public static void init() {
		ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
			if (be instanceof EscalatorControllerBlockEntity controller) {
				controller.requestRescan();
			}
		});
		ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, level) -> {
			if (be instanceof EscalatorControllerBlockEntity controller) {
				forget(level, controller.getBlockPos());
			}
		});
	}

	/** Replace {@code controller}'s record wholesale with a fresh scan result. */
	public static void index(ServerLevel level, BlockPos controller, List<BlockPos> members) {
		// The controller's old member entries are dropped first, so blocks that left the run no
		// longer point to it. A member already claimed by another controller is overwritten by the
		// most recent index.
		forget(level, controller);
		Long2ObjectOpenHashMap<BlockPos> runs = RUNS.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>());
		BlockPos key = controller.immutable();
		for (BlockPos member : members) {
			runs.put(member.asLong(), key);
		}
	}

	public static void forget(ServerLevel level, BlockPos controller) {
		Long2ObjectOpenHashMap<BlockPos> runs = RUNS.get(level);
		if (runs != null) {
			// This is a linear scan over every node in the level. It compares by BlockPos
			// equality, so a mutable key passed in still matches.
			runs.values().removeIf(controller::equals);
		}
	}

	/**
	 * Which controller owns {@code node}, or null if none is indexed.
	 */
	public static @Nullable BlockPos controllerOf(ServerLevel level, BlockPos node) {
		Long2ObjectOpenHashMap<BlockPos> runs = RUNS.get(level);
		return runs == null ? null : runs.get(node.asLong());
	}

	/** The node's controller block entity, only while its position is loaded. */
	public static @Nullable EscalatorControllerBlockEntity controller(ServerLevel level, BlockPos node) {
		BlockPos key = controllerOf(level, node);
		// A stale index entry, where the block entity is gone or is no longer a controller, yields
		// null rather than an error.
		if (key == null || !level.isLoaded(key)) {
			return null;
		}
		return level.getBlockEntity(key) instanceof EscalatorControllerBlockEntity controller ? controller : null;
	}

	/**
	 * Tells the node's controller that its power changed.
	 */
	public static void powerChanged(ServerLevel level, BlockPos node) {
		EscalatorControllerBlockEntity controller = controller(level, node);
		if (controller != null) {
			controller.powerChanged();
		}
	}

	/**
	 * Asks the node's controller to rescan its run.
	 */
	public static void changed(ServerLevel level, BlockPos node) {
		EscalatorControllerBlockEntity controller = controller(level, node);
		if (controller != null) {
			controller.requestRescan();
		}
	}
}
