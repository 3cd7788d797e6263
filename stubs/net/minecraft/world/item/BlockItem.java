// Stand-in for Minecraft's BlockItem: the item of a block, which places the block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, Item.Properties properties) {
		super(properties);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	/** Places the block at the clicked spot (or beside it), hands it the stack's components, uses up one item. */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockPlaceContext place = new BlockPlaceContext(context);
		if (!place.canPlace()) {
			return InteractionResult.FAIL;
		}
		BlockState state = block.getStateForPlacement(place);
		Level level = place.getLevel();
		BlockPos pos = place.getClickedPos();
		if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
			return InteractionResult.FAIL;
		}
		ItemStack stack = place.getItemInHand();
		if (level.getBlockEntity(pos) instanceof BlockEntity blockEntity) {
			blockEntity.applyComponentsFromItemStack(stack);
		}
		// Unlike Minecraft, no place sound plays and no game event is sent here.
		block.setPlacedBy(level, pos, state, place.getPlayer(), stack);
		stack.consume(1, place.getPlayer());
		return InteractionResult.SUCCESS;
	}
}
