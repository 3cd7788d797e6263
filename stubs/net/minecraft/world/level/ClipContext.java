// Stand-in for Minecraft's ClipContext: only the members Cherry calls, doing plain work.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;
	private final CollisionContext collisionContext;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.collisionContext = collisionContext;
	}

	/** Collides as the entity would. */
	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this(from, to, block, fluid, CollisionContext.of(entity));
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}

	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return block == Block.COLLIDER ? state.getCollisionShape(level, pos, collisionContext)
				: state.getShape(level, pos, collisionContext);
	}

	/** With {@code ANY}, a fluid stops the trace at its surface: a box as high as the fluid stands. */
	public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
		return fluid == Fluid.ANY && !state.isEmpty() ? Shapes.create(new AABB(0.0, 0.0, 0.0, 1.0, state.getHeight(level, pos), 1.0))
				: Shapes.empty();
	}

	/** Which shape of each block a trace is clipped against. */
	public enum Block {
		/**
		 * Minecraft also has VISUAL and FALLDAMAGE_RESETTING.
		 */
		COLLIDER,
		OUTLINE
	}

	/** Which fluids stop a trace. */
	public enum Fluid {
		/**
		 * Minecraft also has SOURCE_ONLY and WATER.
		 */
		NONE,
		ANY
	}
}
