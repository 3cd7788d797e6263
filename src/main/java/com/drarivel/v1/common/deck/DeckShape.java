package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.physics.Solid;

import it.unimi.dsi.fastutil.floats.FloatArraySet;
import it.unimi.dsi.fastutil.floats.FloatArrays;
import it.unimi.dsi.fastutil.floats.FloatSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A vehicle's boarded surface in its own local frame: either one union shape or a list of separate parts, plus the
 * plain boxes and bounds of either. It answers ray clips, overlap tests, distance queries, step-up collision and
 * depenetration for the deck system.
 */
public final class DeckShape {
	/** The margin by which hitboxes are deflated before overlap tests. */
	public static final double TOUCH = 1.0e-5;

	/** Tolerance for deciding which box contains the start point of an inside hit. */
	private static final double INSIDE_SLACK = 1.0e-7;

	// Exactly one representation is non-null.
	private final @Nullable VoxelShape shape;
	/**
	 * Split shapes keep parts apart so that belt boxes are clipped and collided individually
	 * rather than merged.
	 */
	private final @Nullable List<VoxelShape> parts;
	private final List<AABB> boxes;
	private final AABB bounds;

	/** A union shape. */
	private DeckShape(final VoxelShape shape) {
		this.shape = shape;
		this.parts = null;
		// The boxes are taken from the optimized shape, so they may be fewer and larger than the
		// input boxes.
		this.boxes = List.copyOf(shape.toAabbs());
		this.bounds = shape.bounds();
	}

	/** A split shape: separate parts, with their boxes and bounds held as plain values. */
	private DeckShape(final List<VoxelShape> parts, final List<AABB> boxes, final AABB bounds) {
		this.shape = null;
		this.parts = parts;
		this.boxes = boxes;
		this.bounds = bounds;
	}

	/** Unions boxes pairwise in a balanced order and optimizes the result once. */
	public static DeckShape of(final List<AABB> localBoxes) {
		List<VoxelShape> level = new ArrayList<>(localBoxes.size());
		for (final AABB box : localBoxes) {
			level.add(Shapes.create(box));
		}
		// Pairwise joining keeps the union depth logarithmic; for example, 5 boxes become 3, then
		// 2, then 1 shape, and only the result is optimized.
		while (level.size() > 1) {
			final List<VoxelShape> next = new ArrayList<>((level.size() + 1) / 2);
			for (int i = 0; i < level.size(); i += 2) {
				// Join neighbouring pairs without optimizing; an odd last shape carries over unchanged.
				next.add(i + 1 < level.size() ? Shapes.joinUnoptimized(level.get(i), level.get(i + 1), BooleanOp.OR) : level.get(i));
			}
			level = next;
		}
		// An empty input or boxes with no volume leave an empty union, which is rejected.
		final VoxelShape union = level.isEmpty() ? Shapes.empty() : level.getFirst();
		if (union.isEmpty()) {
			throw new IllegalArgumentException("a deck needs at least one box with volume: " + localBoxes);
		}
		return new DeckShape(union.optimize());
	}

	/** Keeps every box with volume as its own part instead of merging them into one shape. */
	public static DeckShape ofParts(final List<AABB> localBoxes) {
		final List<VoxelShape> shapes = new ArrayList<>(localBoxes.size());
		final List<AABB> boxes = new ArrayList<>(localBoxes.size());
		AABB bounds = null;
		for (final AABB localBox : localBoxes) {
			final VoxelShape shape = Shapes.create(localBox);
			// Boxes with no volume are dropped; if every box is dropped, the list is rejected.
			if (shape.isEmpty()) {
				continue;
			}
			shapes.add(shape);
			boxes.addAll(shape.toAabbs());
			bounds = bounds == null ? shape.bounds() : bounds.minmax(shape.bounds());
		}
		if (bounds == null) {
			throw new IllegalArgumentException("a deck needs at least one box with volume: " + localBoxes);
		}
		return new DeckShape(List.copyOf(shapes), List.copyOf(boxes), bounds);
	}

	/**
	 * A belt's shape: the fixed union shape as the first part, followed by each moving box with volume as its own part.
	 */
	public static DeckShape ofParts(final DeckShape fixed, final List<AABB> localBoxes) {
		final VoxelShape fixedShape = fixed.shape;
		// The fixed part must be a union shape, because its boxes and bounds are reused directly
		// as the first part.
		if (fixedShape == null) {
			throw new IllegalArgumentException("the fixed part of a belt's shape must be a union shape (DeckShape.of)");
		}
		final List<VoxelShape> parts = new ArrayList<>(localBoxes.size() + 1);
		final List<AABB> boxes = new ArrayList<>(fixed.boxes.size() + localBoxes.size());
		parts.add(fixedShape);
		boxes.addAll(fixed.boxes);
		AABB bounds = fixed.bounds;
		for (final AABB localBox : localBoxes) {
			final VoxelShape shape = Shapes.create(localBox);
			if (shape.isEmpty()) {
				continue;
			}
			parts.add(shape);
			boxes.addAll(shape.toAabbs());
			bounds = bounds.minmax(shape.bounds());
		}
		return new DeckShape(List.copyOf(parts), List.copyOf(boxes), bounds);
	}

	@Nullable VoxelShape shape() {
		return shape;
	}

	/** The bounding box of all boxes. */
	public AABB bounds() {
		return bounds;
	}

	public List<AABB> boxes() {
		return boxes;
	}

	/** The first contact point of a segment with the deck shape, or null. */
	public @Nullable Vec3 firstHit(final Vec3 local, final Vec3 target) {
		if (parts != null) {
			final var hit = partsClip(local, target);
			return hit == null ? null : hit.getLocation();
		}
		final var hit = shape.clip(local, target, BlockPos.ZERO);
		return hit == null ? null : hit.getLocation();
	}

	/**
	 * The hit of a segment with the deck shape. For an inside hit, the location is replaced by the nearest face of the
	 * boxes containing the start point, with its approximate direction.
	 */
	public @Nullable BlockHitResult clip(final Vec3 local, final Vec3 target) {
		final var hit = parts != null ? partsClip(local, target) : shape.clip(local, target, BlockPos.ZERO);
		if (hit == null || !hit.isInside()) {
			return hit;
		}
		final Vec3 start = hit.getLocation();
		Solid.Hit owner = null;
		for (final AABB box : boxes) {
			// The start point may lie exactly on a box face, so each box is inflated slightly
			// before the containment test.
			if (!box.inflate(INSIDE_SLACK).contains(start)) {
				continue;
			}
			final Solid.Hit candidate = Solid.nearestFace(box, start);
			if (owner == null || candidate.point().distanceToSqr(start) < owner.point().distanceToSqr(start)) {
				owner = candidate;
			}
		}
		// If no box contains the start point, the original inside hit is returned unchanged.
		return owner == null
			? hit
			: new BlockHitResult(owner.point(), Direction.getApproximateNearest(owner.normal()), BlockPos.ZERO, true);
	}

	/** The nearest part hit; inside hits win over all others. */
	private @Nullable BlockHitResult partsClip(final Vec3 local, final Vec3 target) {
		BlockHitResult best = null;
		double bestKey = Double.POSITIVE_INFINITY;
		for (final VoxelShape part : parts) {
			final var candidate = part.clip(local, target, BlockPos.ZERO);
			if (candidate == null) {
				continue;
			}
			// An inside hit gets the key -1, which is below every squared distance, so it always
			// wins over a surface hit.
			final double key = candidate.isInside() ? -1.0 : candidate.getLocation().distanceToSqr(local);
			if (key < bestKey) {
				best = candidate;
				bestKey = key;
			}
		}
		return best;
	}

	/** Whether a local-frame box overlaps the deck with nonzero volume. */
	public boolean intersects(final AABB local) {
		if (parts != null) {
			// The bounds check skips every part test for boxes far from the deck.
			if (!local.intersects(bounds)) {
				return false;
			}
			final VoxelShape probe = Shapes.create(local);
			for (final VoxelShape part : parts) {
				if (Shapes.joinIsNotEmpty(part, probe, BooleanOp.AND)) {
					return true;
				}
			}
			return false;
		}
		return local.intersects(bounds) && Shapes.joinIsNotEmpty(shape, Shapes.create(local), BooleanOp.AND);
	}

	/** The distance from a local-frame point to the nearest box. */
	public double distanceTo(final Vec3 local) {
		double least = Double.POSITIVE_INFINITY;
		for (final AABB box : boxes) {
			least = Math.min(least, box.distanceToSqr(local));
		}
		// The result is 0 for a point inside or on a box.
		return Math.sqrt(least);
	}

	/**
	 * Slides a local-frame hitbox against the deck: clips the movement axis by axis and, when grounded and blocked
	 * horizontally, tries the candidate step-up heights and takes the first that travels further horizontally.
	 */
	public Vec3 collide(final AABB local, final Vec3 motion, final double stepHeight, final boolean onGround) {
		Vec3 out = motion.lengthSqr() == 0.0 ? motion : collideWithShape(motion, local);
		final boolean hitX = motion.x != out.x;
		final boolean hitY = motion.y != out.y;
		final boolean hitZ = motion.z != out.z;
		final boolean downObstructed = hitY && motion.y < 0.0;

		// A step is tried only when a horizontal axis was blocked and the box stood on ground or
		// was stopped while falling.
		if (stepHeight > 0.0 && (downObstructed || onGround) && (hitX || hitZ)) {
			// When falling is stopped, the step search starts from the landing height instead of
			// the original box.
			final AABB startBox = downObstructed ? local.move(0.0, out.y, 0.0) : local;
			for (final float up : candidateStepUpHeights(startBox, (float) stepHeight, (float) out.y)) {
				final Vec3 climb = collideWithShape(new Vec3(motion.x, up, motion.z), startBox);
				// The heights are tried in ascending order, so the lowest step that gains
				// horizontal distance is used.
				if (climb.horizontalDistanceSqr() > out.horizontalDistanceSqr()) {
					// The result is moved back to the original box's frame by subtracting the
					// vertical offset of the start box.
					return climb.subtract(0.0, local.minY - startBox.minY, 0.0);
				}
			}
			return out;
		}
		return out;
	}

	/**
	 * The shortest straight move that takes a local-frame hitbox out of the deck: a lift of at most {@code maxLift}
	 * first, then the axis moves past the overlapping boxes ordered by length. Zero when the box is already free or no
	 * candidate frees it.
	 */
	public Vec3 depenetration(final AABB local, final double maxLift) {
		final AABB hitbox = local.deflate(TOUCH);
		if (!intersects(hitbox)) {
			return Vec3.ZERO; // nothing to resolve
		}
		double above = 0.0;
		double below = 0.0;
		double east = 0.0;
		double west = 0.0;
		double south = 0.0;
		double north = 0.0;
		for (final AABB box : boxes) {
			if (!box.intersects(hitbox)) {
				continue;
			}
			above = Math.max(above, box.maxY - local.minY);
			below = Math.max(below, local.maxY - box.minY);
			east = Math.max(east, box.maxX - local.minX);
			west = Math.max(west, local.maxX - box.minX);
			south = Math.max(south, box.maxZ - local.minZ);
			north = Math.max(north, local.maxZ - box.minZ);
		}
		final var escapes = new ArrayList<Vec3>(7);
		// A lift no higher than maxLift is tried before every other escape, even a shorter
		// sideways one.
		if (above <= maxLift) {
			escapes.add(new Vec3(0.0, above, 0.0));
		}
		final var planes = new ArrayList<>(List.<Vec3>of(
			new Vec3(east, 0.0, 0.0), new Vec3(-west, 0.0, 0.0),
			new Vec3(0.0, 0.0, south), new Vec3(0.0, 0.0, -north),
			new Vec3(0.0, above, 0.0), new Vec3(0.0, -below, 0.0)
		));
		// The remaining escapes are tried shortest first; for example, an overlap of 0.1 east
		// beats 0.6 upward.
		planes.sort(Comparator.comparingDouble(Vec3::lengthSqr));
		escapes.addAll(planes);
		for (final Vec3 escape : escapes) {
			if (!intersects(local.move(escape).deflate(TOUCH))) {
				return escape;
			}
		}
		return Vec3.ZERO;
	}

	private Vec3 collideWithShape(final Vec3 movement, final AABB local) {
		Vec3 out = Vec3.ZERO;
		// The axes are resolved in the step order for this motion, each one after the moves
		// already applied.
		for (final Direction.Axis axis : Direction.axisStepOrder(movement)) {
			final double component = movement.get(axis);
			if (component != 0.0) {
				out = out.with(axis, parts != null
					? Shapes.collide(axis, local.move(out), parts, component)
					: shape.collide(axis, local.move(out), component));
			}
		}
		return out;
	}

	private float[] candidateStepUpHeights(final AABB local, final float maxStepHeight, final float stepHeightToSkip) {
		final FloatArraySet candidates = new FloatArraySet(4);
		if (parts != null) {
			for (final VoxelShape part : parts) {
				addStepUpHeights(candidates, part, local, maxStepHeight, stepHeightToSkip);
			}
		} else {
			addStepUpHeights(candidates, shape, local, maxStepHeight, stepHeightToSkip);
		}
		final float[] sorted = candidates.toFloatArray();
		FloatArrays.unstableSort(sorted);
		return sorted;
	}

	private static void addStepUpHeights(final FloatSet candidates, final VoxelShape shape, final AABB local,
		final float maxStepHeight, final float stepHeightToSkip) {
		for (final double topCoord : shape.getCoords(Direction.Axis.Y)) {
			final float stepHeight = (float) (topCoord - local.minY);
			// Heights below the box and the height already reached are skipped, so the step search
			// does not repeat the same move.
			if (stepHeight < 0.0F || stepHeight == stepHeightToSkip) {
				continue;
			}
			if (stepHeight > maxStepHeight) {
				// The coordinates are ascending, so once one exceeds the step limit, the rest of
				// this shape does too.
				break;
			}
			candidates.add(stepHeight);
		}
	}
}
