// Stand-in for Minecraft's BlockBehaviour: the shapes a block gives its states, and its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
	protected final boolean hasCollision;

	protected BlockBehaviour(Properties properties) {
		this.hasCollision = properties.hasCollision;
	}

	/** The outline; a full block unless the block says otherwise. */
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.block();
	}

	/** What entities and traces collide with: the outline, or nothing for a block without collision. */
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
	}

	public static class Properties {
		private boolean hasCollision = true;

		public static Properties of() {
			return new Properties();
		}

		public Properties noCollision() {
			hasCollision = false;
			return this;
		}
	}
}
