// Stand-in for Minecraft's PathNavigation: finds a walking path over blocks and steers a mob along it.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.jspecify.annotations.Nullable;

public class PathNavigation {
	/** Blocks a walker may drop in one step. */
	private static final int MAX_DROP = 3;
	/** Positions a search visits before it settles for the closest one found. */
	private static final int MAX_VISITS = 4096;

	protected final Mob mob;
	private @Nullable Path path;
	private int nextNode;
	private double speedModifier;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	/** Whether a walker can stand at the position: room for feet and head, and a floor below. */
	public static boolean isWalkable(Level level, BlockPos pos) {
		return isOpen(level, pos) && isOpen(level, pos.above()) && !isOpen(level, pos.below());
	}

	private static boolean isOpen(Level level, BlockPos pos) {
		return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}

	public @Nullable Path createPath(double x, double y, double z, int accuracy) {
		return createPath(BlockPos.containing(x, y, z), accuracy);
	}

	public @Nullable Path createPath(Entity entity, int accuracy) {
		return createPath(entity.blockPosition(), accuracy);
	}

	/**
	 * A breadth-first search over walkable positions within the follow range, stepping one block
	 * sideways with one up or a few down. It ends within {@code accuracy} blocks of the target, or
	 * at the position nearest it when the target can't be reached; null when the mob stands nowhere
	 * walkable or the target is out of range.
	 */
	public @Nullable Path createPath(BlockPos target, int accuracy) {
		// Minecraft searches by A* with a cost for each kind of block; this stub searches
		// breadth-first, with every step costing the same.
		Level level = mob.level();
		BlockPos start = mob.blockPosition();
		double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
		if (start.distSqr(target) > range * range * 4.0) {
			return null;
		}
		Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
		Deque<BlockPos> open = new ArrayDeque<>();
		cameFrom.put(start, start);
		open.add(start);
		BlockPos best = start;
		BlockPos reached = null;
		while (!open.isEmpty() && cameFrom.size() < MAX_VISITS) {
			BlockPos pos = open.poll();
			if (closer(pos, best, target)) {
				best = pos;
			}
			if (within(pos, target, accuracy)) {
				reached = pos;
				break;
			}
			for (Direction direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
				BlockPos next = step(level, pos.relative(direction));
				if (next != null && !cameFrom.containsKey(next) && next.distSqr(start) <= range * range) {
					cameFrom.put(next, pos);
					open.add(next);
				}
			}
		}
		BlockPos end = reached != null ? reached : best;
		List<Node> nodes = new ArrayList<>();
		for (BlockPos pos = end; ; pos = cameFrom.get(pos)) {
			nodes.add(new Node(pos.getX(), pos.getY(), pos.getZ()));
			if (pos.equals(start)) {
				break;
			}
		}
		Collections.reverse(nodes);
		return new Path(nodes, target, reached != null);
	}

	private static @Nullable BlockPos step(Level level, BlockPos beside) {
		if (isWalkable(level, beside)) {
			return beside;
		}
		if (isWalkable(level, beside.above()) && isOpen(level, beside.above(2))) {
			return beside.above();
		}
		for (int drop = 1; drop <= MAX_DROP; drop++) {
			BlockPos down = beside.below(drop);
			if (!isOpen(level, down)) {
				return null;
			}
			if (isWalkable(level, down)) {
				return down;
			}
		}
		return null;
	}

	private static boolean closer(BlockPos a, BlockPos b, BlockPos target) {
		return a.distSqr(target) < b.distSqr(target);
	}

	private static boolean within(BlockPos pos, BlockPos target, int accuracy) {
		return Math.abs(pos.getX() - target.getX()) <= accuracy && Math.abs(pos.getY() - target.getY()) <= Math.max(accuracy, 1)
				&& Math.abs(pos.getZ() - target.getZ()) <= accuracy;
	}

	public boolean moveTo(double x, double y, double z, double speedModifier) {
		return moveTo(createPath(x, y, z, 1), speedModifier);
	}

	public boolean moveTo(Entity entity, double speedModifier) {
		return moveTo(createPath(entity, 1), speedModifier);
	}

	/** Starts walking the path; false (and standing still) for a null path. */
	public boolean moveTo(@Nullable Path path, double speedModifier) {
		this.path = path;
		this.nextNode = 0;
		this.speedModifier = speedModifier;
		return path != null;
	}

	public void setSpeedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
	}

	public @Nullable Path getPath() {
		return path;
	}

	public boolean isDone() {
		return path == null || nextNode >= path.getNodeCount();
	}

	public void stop() {
		path = null;
	}

	/** Passes the nodes the mob has come to and steers it to the next one. */
	public void tick() {
		// Unlike Minecraft, there is no stuck check, so a mob that cannot reach the next node
		// keeps steering at it.
		if (isDone()) {
			return;
		}
		Node node = path.getNode(nextNode);
		double dx = node.x + 0.5 - mob.getX();
		double dz = node.z + 0.5 - mob.getZ();
		double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
		if (dx * dx + dz * dz < reach * reach && Math.abs(node.y - mob.getY()) < 1.0) {
			nextNode++;
			if (isDone()) {
				return;
			}
			node = path.getNode(nextNode);
		}
		mob.getMoveControl().setWantedPosition(node.x + 0.5, node.y, node.z + 0.5, speedModifier);
	}
}
