// Stand-in for Minecraft's Block: only the members Cherry calls, doing plain work.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour {
	/** Tells the neighbours (neighborChanged). */
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;
	/** A block removed by the change drops nothing. */
	public static final int UPDATE_SUPPRESS_DROPS = 32;

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		stateDefinition = builder.create(BlockState::new);
		registerDefaultState(stateDefinition.any());
	}

	/** A shape in sixteenths of a block. */
	protected static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.create(new AABB(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0));
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		defaultBlockState = state;
	}

	public final BlockState defaultBlockState() {
		return defaultBlockState;
	}

	/** The state to place for the context; the default state unless the block says otherwise. */
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState();
	}

	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
	}

	/** Called as the player breaks the block, before it goes; gives the state being broken. */
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		return state;
	}

	public float getExplosionResistance() {
		return explosionResistance;
	}

	/** Drops the stack as an item entity near the block's centre (server side only). */
	public static void popResource(Level level, BlockPos pos, ItemStack stack) {
		// No game rule for block drops is checked, unlike Minecraft.
		if (level.isClientSide() || stack.isEmpty()) {
			return;
		}
		double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
		// y is not lowered by half the item's height, as Minecraft does.
		double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
		double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
		ItemEntity item = new ItemEntity(level, x, y, z, stack);
		item.setDefaultPickUpDelay();
		level.addFreshEntity(item);
	}
}
