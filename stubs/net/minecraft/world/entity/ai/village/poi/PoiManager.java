// Stand-in for Minecraft's PoiManager: a level's points of interest, kept by position.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class PoiManager {
	private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

	/** Marks the position as a point of the type, as placing a bed or bell does. */
	public void add(BlockPos pos, Holder<PoiType> type) {
		records.put(pos.immutable(), type);
	}

	public void remove(BlockPos pos) {
		records.remove(pos);
	}

	/** Whether a point of the type is at the position. */
	public boolean existsAtPosition(ResourceKey<PoiType> type, BlockPos pos) {
		Holder<PoiType> held = records.get(pos);
		return held != null && held.is(type);
	}

	public long getCountInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
		// Both searches ignore the occupancy argument; Minecraft's filter by it.
		return inRange(type, center, radius).count();
	}

	/** The nearest point of a matching type within the radius. */
	public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
		return inRange(type, center, radius).min(Comparator.comparingDouble(pos -> pos.distSqr(center)));
	}

	private Stream<BlockPos> inRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius) {
		return records.entrySet().stream()
				.filter(entry -> entry.getKey().distSqr(center) <= (double) radius * radius && type.test(entry.getValue()))
				.map(Map.Entry::getKey);
	}

	/** Which points count by whether villagers claimed them; the stand-in tracks no claims, so every point counts. */
	public enum Occupancy {
		ANY
	}
}
