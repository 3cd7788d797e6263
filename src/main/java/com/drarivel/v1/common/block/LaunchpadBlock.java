package com.drarivel.v1.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The launch pad: a 3×3 deck, 12 pixels high, placed whole from one item. Only the centre block
 * holds the {@link LaunchpadBlockEntity}, whose renderer draws the whole pad; every block knows
 * its cell, so any of them leads to the centre. Losing one block takes the whole pad down.
 */
public class LaunchpadBlock extends BaseEntityBlock {
    public static final MapCodec<LaunchpadBlock> CODEC = simpleCodec(LaunchpadBlock::new);

    /**
     * The block's cell in the pad, x + 3z over offsets from the centre shifted to 0..2: 4 is the
     * centre, 0 its north-west corner.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    public static final int CENTRE = 4;

    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 12, 16);

    public LaunchpadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(PART, CENTRE));
    }

    @Override
    protected MapCodec<LaunchpadBlock> codec() {
        return CODEC;
    }

    /** The part number of the cell at offset ({@code dx}, {@code dz}) from the centre. */
    private static int part(int dx, int dz) {
        return (dx + 1) + 3 * (dz + 1);
    }

    /**
     * The centre of the pad that {@code pos} belongs to, or {@code null} when {@code pos} is not a
     * pad block.
     */
    public static @Nullable BlockPos findCentre(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof LaunchpadBlock)) {
            return null;
        }
        int part = state.getValue(PART);
        // The cell's offset from the centre, taken back off.
        return pos.offset(1 - part % 3, 0, 1 - part / 3);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked cell becomes the centre; the eight around it must all be free.
        Level level = context.getLevel();
        BlockPos centre = context.getClickedPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && !level.getBlockState(centre.offset(dx, 0, dz)).canBeReplaced(context)) {
                    return null;
                }
            }
        }
        return defaultBlockState().setValue(PART, CENTRE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    level.setBlock(pos.offset(dx, 0, dz), state.setValue(PART, part(dx, dz)), Block.UPDATE_ALL);
                }
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        int part = state.getValue(PART);
        int dx = part % 3 - 1 + direction.getStepX();
        int dz = part / 3 - 1 + direction.getStepZ();
        // A neighbour inside the pad must still be its own cell; when one goes, the rest follow.
        if (direction.getAxis().isHorizontal() && Math.abs(dx) <= 1 && Math.abs(dz) <= 1
                && !(neighborState.is(this) && neighborState.getValue(PART) == part(dx, dz))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the centre drops the pad. Breaking another block without a drop (creative, or the
        // wrong tool) takes the centre away silently instead of letting it drop.
        if (!level.isClientSide() && state.getValue(PART) != CENTRE
                && (player.preventsBlockDrops() || !player.hasCorrectToolForDrops(state))) {
            BlockPos centre = findCentre(level, pos);
            if (centre != null && level.getBlockState(centre).is(this)) {
                level.setBlock(centre, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The centre's block entity renderer draws the whole pad.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(PART) == CENTRE ? new LaunchpadBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server runs the docking watchdog and the steam; the client animates from the
        // synced state.
        return level.isClientSide() ? null
                : createTickerHelper(type, CherryBlockEntities.LAUNCH_PAD, LaunchpadBlockEntity::serverTick);
    }
}
