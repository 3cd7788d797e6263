// Stand-in for Minecraft's BlockHitResult: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final Direction direction;
	private final BlockPos blockPos;
	private final boolean inside;
	private final boolean miss;

	/** A hit on the given face of the block; {@code inside} when the trace started within it. */
	public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
		this(location, direction, blockPos, inside, false);
	}

	private BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside, boolean miss) {
		super(location);
		this.direction = direction;
		this.blockPos = blockPos;
		this.inside = inside;
		this.miss = miss;
	}

	/** A trace that met no block, ending at {@code location}. */
	public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
		return new BlockHitResult(location, direction, blockPos, false, true);
	}

	public Direction getDirection() {
		return direction;
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}

	public boolean isInside() {
		return inside;
	}

	@Override
	public Type getType() {
		return miss ? Type.MISS : Type.BLOCK;
	}
}
