// Stand-in for Minecraft's BlockGetter: only the members Cherry calls, doing plain work.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
	BlockState getBlockState(BlockPos pos);

	/**
	 * Walks the blocks the segment passes through, in order, and returns the first hit on a block's
	 * shape (collision or outline, as the context asks) or, if the context asks, on a fluid; a miss ends at the segment's end.
	 */
	default BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 d = to.subtract(from);
		int x = Mth.floor(from.x);
		int y = Mth.floor(from.y);
		int z = Mth.floor(from.z);
		int endX = Mth.floor(to.x);
		int endY = Mth.floor(to.y);
		int endZ = Mth.floor(to.z);
		int stepX = (int) Math.signum(d.x);
		int stepY = (int) Math.signum(d.y);
		int stepZ = (int) Math.signum(d.z);
		// Segment fraction at which the next block boundary on each axis is crossed, and the fraction per block.
		double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(d.x);
		double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(d.y);
		double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(d.z);
		double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? x + 1 : x) - from.x) / d.x;
		double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? y + 1 : y) - from.y) / d.y;
		double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? z + 1 : z) - from.z) / d.z;
		while (true) {
			BlockPos pos = new BlockPos(x, y, z);
			BlockState state = getBlockState(pos);
			VoxelShape shape = context.getBlockShape(state, this, pos);
			BlockHitResult hit = shape.clip(from, to, pos);
			if (hit == null) {
				// Fluid is tried only when the block shape misses, unlike Minecraft, which keeps
				// whichever of the block and fluid hits is nearer.
				hit = context.getFluidShape(state.getFluidState(), this, pos).clip(from, to, pos);
			}
			if (hit != null) {
				return hit;
			}
			if (x == endX && y == endY && z == endZ) {
				break;
			}
			if (nextX <= nextY && nextX <= nextZ) {
				if (nextX > 1.0) {
					break;
				}
				x += stepX;
				nextX += deltaX;
			} else if (nextY <= nextZ) {
				if (nextY > 1.0) {
					break;
				}
				y += stepY;
				nextY += deltaY;
			} else {
				if (nextZ > 1.0) {
					break;
				}
				z += stepZ;
				nextZ += deltaZ;
			}
		}
		return BlockHitResult.miss(to, Direction.getApproximateNearest(d).getOpposite(), BlockPos.containing(to));
	}
}
