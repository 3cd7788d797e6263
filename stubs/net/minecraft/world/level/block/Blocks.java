// Stand-in for Minecraft's Blocks: only the blocks Cherry names.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
	/** Empty space: no outline and no collision. */
	public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollision()) {
		@Override
		protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			return Shapes.empty();
		}
	};
	/** Registered so that the layers of a flat dimension in the data can name it; the host's overworld stands on it. */
	public static final Block BEDROCK = register("bedrock");
	/** Registered for the host's flat overworld, which is stone above the bedrock. */
	public static final Block STONE = register("stone");
	/** A block of redstone: powers every side, as a player wires a machine. */
	public static final Block REDSTONE_BLOCK = Registry.register(BuiltInRegistries.BLOCK, key("redstone_block"),
			new Block(BlockBehaviour.Properties.of().setId(key("redstone_block"))) {
				@Override
				protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
					return 15;
				}
			});

	/** Still water: no outline and no collision, full of a water source. */
	public static final Block WATER = Registry.register(BuiltInRegistries.BLOCK, key("water"),
			new Block(BlockBehaviour.Properties.of().noCollision().setId(key("water"))) {
				@Override
				protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
					return Shapes.empty();
				}

				@Override
				protected FluidState getFluidState(BlockState state) {
					return Fluids.WATER.defaultFluidState();
				}
			});

	private Blocks() {
	}

	private static Block register(String path) {
		return Registry.register(BuiltInRegistries.BLOCK, key(path), new Block(BlockBehaviour.Properties.of().setId(key(path))));
	}

	private static ResourceKey<Block> key(String path) {
		return ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
	}
}
