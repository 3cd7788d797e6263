// Stand-in for Fabric's FabricBlockEntityTypeBuilder: builds a block entity type from a factory and its blocks.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
	private final Factory<? extends T> factory;
	private final Set<Block> blocks;

	private FabricBlockEntityTypeBuilder(Factory<? extends T> factory, Set<Block> blocks) {
		this.factory = factory;
		this.blocks = blocks;
	}

	public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
		return new FabricBlockEntityTypeBuilder<>(factory, Set.of(blocks));
	}

	// Typed by its target, so a builder made from a Factory<? extends T> still builds a BlockEntityType<T>.
	@SuppressWarnings("unchecked")
	public <U extends BlockEntity> BlockEntityType<U> build() {
		return new BlockEntityType<>((pos, state) -> (U) factory.create(pos, state), blocks);
	}

	@FunctionalInterface
	public interface Factory<T extends BlockEntity> {
		T create(BlockPos pos, BlockState state);
	}
}
