package com.drarivel.v1.common.firearm;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.weapon.RailgunShell;
import com.drarivel.v1.common.weapon.WeaponPlatform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Bullet ray tracing: from the muzzle out to the gun's range along the aim ray,
 * through blocks while the gun's penetration budget lasts, and through up to
 * {@code maxPierced + 1} living bodies.
 *
 * <h2>Wall penetration model</h2>
 * A block the round enters costs
 * {@code explosionResistance * thickness}, where the thickness is the path
 * length through the block's collision shape (never below
 * {@value #MIN_THICKNESS}). Costs are charged against the gun's
 * {@code penetration} budget; a block costing more than what is left, a block
 * with at least {@value #UNBREAKABLE_RESISTANCE} resistance, or any block when
 * the gun has no penetration, stops the round at its entry point.
 *
 * <h2>Trace order</h2>
 * Blocks are walked first, then weapon platforms on the remaining segment, then
 * living entities up to the resulting end point, nearest first.
 */
public final class Ballistics {
	/** Bullet radius (blocks) added around entity boxes. */
	public static final double BULLET_RADIUS = 0.05;

	/** Explosion resistance at or above which a block stops any round. */
	public static final double UNBREAKABLE_RESISTANCE = 1000.0;

	/** Floor for a penetrated block's thickness, even for flush or empty shapes. */
	static final double MIN_THICKNESS = 0.05;

	/** Hard cap on block entries walked per ray trace. */
	static final int MAX_BLOCKS = 64;

	/** Stepping past a shape-surface crossing, in blocks. */
	static final double NUDGE = 1.0E-4;

	/** Slack on the budget comparison so floating-point error does not stop a round early. */
	static final double BUDGET_EPSILON = 1.0E-6;

	/** Why a ray trace stopped. */
	public enum Stop {
		/** Ran out of range. */
		RANGE,

		/** Reached the edge of the loaded chunks ({@link RailgunShell#loadedReach}). */
		UNLOADED,

		/** Stopped by a block: too costly for the remaining budget, unbreakable, or no penetration. */
		BLOCK,

		/** Spent its pierce budget on bodies. */
		LIVING,

		/**
		 * Struck a {@linkplain com.drarivel.v1.common.weapon.WeaponPlatform
		 * weapon platform}: the {@code end} is the strike point and
		 * {@link Round#platform()} names the platform.
		 */
		PLATFORM,

		/** Not a shot: a non-finite origin or direction, or a near-zero direction. */
		INVALID
	}

	/**
	 * Result of one bullet ray trace.
	 *
	 * @param end where the round stopped (block entry, platform strike, last body hit, or range/loaded limit)
	 * @param hits living entities hit, nearest first, at most {@code maxPierced + 1}
	 * @param platform the weapon platform the round struck ({@link Stop#PLATFORM}),
	 *            otherwise {@code null}
	 * @param blocksPassed blocks the round passed through
	 * @param stop why the trace ended
	 */
	public record Round(Vec3 end, List<Hit> hits, @Nullable WeaponPlatform platform,
						int blocksPassed, Stop stop) {
	}

	/**
	 * A living body the round reached and the point where it entered the inflated box.
	 */
	public record Hit(LivingEntity entity, Vec3 point) {
	}

	private Ballistics() {
	}

	/**
	 * Traces one bullet ray from {@code from} along {@code direction} (need not
	 * be normalised), through blocks and bodies alike, ending at a block whose
	 * cost exceeds the remaining penetration budget, a struck weapon platform,
	 * the last of {@code maxPierced + 1} bodies, or the range.
	 *
	 * @param clipper       entity used as block collision context; {@code null} traces
	 *                      with an empty context
	 * @param spared        entities the round passes through without hitting
	 */
	public static Round trace(ServerLevel level, Vec3 from, Vec3 direction, FirearmType type,
							  @Nullable Entity clipper, Predicate<Entity> spared) {
		double length = direction.length();
		// A ray that cannot point anywhere is not a shot: no travel, no hits
		if (!finite(from) || !finite(direction) || !(length >= 1.0E-9)) {
			return new Round(from, List.of(), null, 0, Stop.INVALID);
		}
		Vec3 dir = direction.scale(1.0 / length);
		Vec3 to = from.add(dir.scale(type.rangeMetres()));
		// The round only flies through loaded chunks
		double reach = RailgunShell.loadedReach(from, to,
				key -> level.hasChunk(ChunkPos.getX(key), ChunkPos.getZ(key)));
		// reach is a fraction of the full range; 1.0 means the whole path is loaded.
		Vec3 limit = from.lerp(to, reach);
		Stop stop = reach < 1.0 ? Stop.UNLOADED : Stop.RANGE;
		CollisionContext context = clipper == null ? CollisionContext.empty() : CollisionContext.of(clipper);

		// Blocks: walk them, charging each block's cost against the pellet budget
		Vec3 cursor = from;
		Vec3 end = limit;
		double budget = type.penetration();
		int passed = 0;
		for (int i = 0; i < MAX_BLOCKS; ++i) {
			BlockHitResult block = level.clip(new ClipContext(cursor, limit,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, context));
			if (block.getType() == HitResult.Type.MISS) {
				break;
			}
			BlockPos pos = block.getBlockPos();
			BlockState state = level.getBlockState(pos);
			// A ray starting inside a block is charged from the cursor, since there is no entry
			// face.
			Vec3 entry = block.isInside() ? cursor : block.getLocation();
			double resistance = state.getBlock().getExplosionResistance();
			double thickness = thickness(state.getCollisionShape(level, pos, context), pos, entry, dir);
			double cost = resistance * thickness;
			// With no penetration even a block costing zero stops the round.
			if (type.penetration() <= 0.0 || resistance >= UNBREAKABLE_RESISTANCE
					|| cost > budget + BUDGET_EPSILON) {
				end = entry;
				stop = Stop.BLOCK;
				break;
			}
			budget -= cost;
			++passed;
			// The nudge steps past the exit face so the next clip does not hit the same block
			// again.
			cursor = entry.add(dir.scale(thickness + NUDGE));
			// Stop walking once the cursor passes the range or loaded limit, else the clip would
			// run backwards.
			if (from.distanceToSqr(cursor) >= from.distanceToSqr(limit)) {
				break;
			}
		}

		// Weapon platforms: the nearest one struck before the current end stops
		// the round; platforms the shot starts inside are ignored
		WeaponPlatform platform = null;
		// Only platforms nearer than the block stop point, or than the nearest platform found so
		// far, can take the shot.
		double nearest = from.distanceToSqr(end);
		for (Entity entity : DeckRegistry.vehicles(level)) {
			if (entity instanceof WeaponPlatform candidate && !entity.isRemoved()
					&& !spared.test(entity) && !RailgunShell.startsInside(candidate, from)) {
				Vec3 entry = candidate.shellStrike(from, end);
				if (entry != null && from.distanceToSqr(entry) < nearest) {
					nearest = from.distanceToSqr(entry);
					end = entry;
					platform = candidate;
					stop = Stop.PLATFORM;
				}
			}
		}

		// Living entities up to the end point
		List<Hit> candidates = new ArrayList<>();
		// The search box is inflated beyond the bullet radius so bodies whose boxes reach past the
		// segment's box are still tested.
		for (Entity entity : level.getEntities((Entity) null, new AABB(from, end).inflate(1.05),
				e -> e instanceof LivingEntity living && living.isAlive() && !e.isSpectator() && !spared.test(e))) {
			AABB box = entity.getBoundingBox().inflate(BULLET_RADIUS);
			// A body containing the muzzle is hit at the muzzle, at distance zero.
			Optional<Vec3> entry = box.contains(from) ? Optional.of(from) : box.clip(from, end);
			entry.ifPresent(point -> candidates.add(new Hit((LivingEntity) entity, point)));
		}
		// Nearest first; only the first maxPierced + 1 bodies take the round
		candidates.sort(Comparator.comparingDouble(hit -> from.distanceToSqr(hit.point())));
		int allowed = type.maxPierced() + 1;
		List<Hit> hits = List.copyOf(candidates.subList(0, Math.min(allowed, candidates.size())));
		// The end moves to the last body only when the pierce budget is used up; otherwise it
		// stays at the block, platform or limit, and bodies hit do not stop a platform strike.
		if (hits.size() == allowed) {
			end = hits.get(hits.size() - 1).point();
			platform = null;
			stop = Stop.LIVING;
		}
		return new Round(end, hits, platform, passed, stop);
	}

	/**
	 * The path length (blocks) of {@code shape} along the ray from the entry
	 * point, found by clipping back from a point past the far side. Never below
	 * {@value #MIN_THICKNESS}.
	 */
	static double thickness(VoxelShape shape, BlockPos pos, Vec3 entry, Vec3 dir) {
		if (shape.isEmpty()) {
			return MIN_THICKNESS;
		}
		// Two blocks past the entry is past the far side of any single block shape for a unit
		// direction.
		Vec3 beyond = entry.add(dir.scale(2.0));
		// Clipping backwards finds the exit face as the first surface met.
		BlockHitResult back = shape.clip(beyond, entry, pos);
		if (back == null || back.getType() == HitResult.Type.MISS) {
			return MIN_THICKNESS;
		}
		return Math.max(MIN_THICKNESS, entry.distanceTo(back.getLocation()));
	}

	private static boolean finite(Vec3 v) {
		return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
	}
}
