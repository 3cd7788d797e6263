package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.common.transit.TransitClientGate;

import java.util.EnumMap;
import java.util.Map;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * An elevator landing door: two blocks tall, one thin panel on the shaft side of each half. It
 * faces out of the shaft, towards the landing. The door's state and its link to the controller
 * live on the lower half, whose block entity the renderer draws; both halves render nothing
 * themselves.
 */
public class ElevatorLandingDoorBlock extends Block implements EntityBlock {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /** Panel thickness, in pixels. */
    static final double PANEL_PX = 2;
    /** Height of a closed panel, in pixels; the same on both halves. */
    static final double CLOSED_PX = 16;
    /** Outline height of an open panel, in pixels — a sliver rather than an empty shape. */
    static final double OPEN_OUTLINE_PX = 0.5;
    /** Panel shapes per horizontal facing. */
    private static final Map<Direction, VoxelShape> CLOSED = new EnumMap<>(Direction.class);
    /**
     * A sliver keeps the open door selectable and breakable, which an empty outline would not.
     */
    private static final Map<Direction, VoxelShape> OPEN_OUTLINE = new EnumMap<>(Direction.class);

    static {
        // Shapes are built once per facing, so each state lookup returns the stored shape.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Closed and open shapes differ only in height; both sit on the shaft side.
            CLOSED.put(facing, shaftSidePanel(facing, PANEL_PX, CLOSED_PX));
            OPEN_OUTLINE.put(facing, shaftSidePanel(facing, PANEL_PX, OPEN_OUTLINE_PX));
        }
    }

    public ElevatorLandingDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(OPEN, false));
    }

    /** The panel on the face opposite {@code facing}, where the shaft is. */
    private static VoxelShape shaftSidePanel(Direction facing, double px, double height) {
        return switch (facing) {
            // Facing north puts the panel at z 14–16, on the south face where the shaft is.
            case NORTH -> box(0, 0, 16 - px, 16, height, 16);
            case SOUTH -> box(0, 0, 0, 16, height, px);
            case WEST -> box(16 - px, 0, 0, 16, height, 16);
            // East falls through here; only horizontal facings ever reach this switch.
            default -> box(0, 0, 0, px, height, 16);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, OPEN);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The upper half needs a replaceable block inside the build limit.
        if (pos.getY() >= level.getMaxY() || !level.getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        // A player on the landing looking into the shaft places a door facing back out of it,
        // closed.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(OPEN, false);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies facing and open state from the lower, with only HALF changed.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        // A half whose partner (above the lower half, below the upper) is gone goes too.
        if (direction.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)
                && !(neighborState.is(this) && neighborState.getValue(HALF) != half)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the lower half drops the door. Breaking the upper half without a drop (creative, or
        // the wrong tool) takes the lower half away silently instead of letting it drop.
        if (!level.isClientSide() && state.getValue(HALF) == DoubleBlockHalf.UPPER
                && (player.preventsBlockDrops() || !player.hasCorrectToolForDrops(state))) {
            BlockPos below = pos.below();
            BlockState lower = level.getBlockState(below);
            if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER) {
                // UPDATE_SUPPRESS_DROPS keeps the lower half from dropping, so breaking the upper
                // half this way yields no door.
                level.setBlock(below, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The door's state lives on the lower half only.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new ElevatorLandingDoorBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The lower half's block entity renderer draws the whole door.
        return RenderShape.INVISIBLE;
    }

    /**
     * @return the lower half's position: {@code pos.below()} for an upper half, otherwise
     * {@code pos}, also when {@code state} is not a door at all.
     */
    public static BlockPos lowerHalf(BlockState state, BlockPos pos) {
        // The block check comes first because getValue would throw on a state without HALF.
        return state.getBlock() instanceof ElevatorLandingDoorBlock && state.getValue(HALF) == DoubleBlockHalf.UPPER
                ? pos.below() : pos;
    }

    /**
     * @return whether {@code state} is the lower half of a landing door facing {@code facing}.
     */
    public static boolean isLowerFacing(BlockState state, Direction facing) {
        // The block check comes first, so non-door states return false rather than throw.
        return state.getBlock() instanceof ElevatorLandingDoorBlock
                && state.getValue(HALF) == DoubleBlockHalf.LOWER
                && state.getValue(FACING) == facing;
    }

    /**
     * Open or close the door whose lower half is at {@code lower}, both halves. A no-op when the
     * block is not a door or its state already matches; the change is sent to clients without a
     * neighbour update.
     */
    public static void setOpen(Level level, BlockPos lower, boolean open) {
        BlockState state = level.getBlockState(lower);

        // Checking the block first avoids reading OPEN from a state that lacks the property.
        if (!(state.getBlock() instanceof ElevatorLandingDoorBlock)) return;
        if (state.getValue(OPEN) != open) {
            // Lower half first, then upper. Each is written only when it differs, so a repeated
            // call sends nothing.
            level.setBlock(lower, state.setValue(OPEN, open), Block.UPDATE_CLIENTS);
        }
        BlockPos above = lower.above();
        BlockState upper = level.getBlockState(above);
        // A missing upper half is not an error; only the lower one changes then.
        if (upper.getBlock() instanceof ElevatorLandingDoorBlock && upper.getValue(OPEN) != open) {
            level.setBlock(above, upper.setValue(OPEN, open), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * @return the closed collision panel for {@code state}'s facing, the same on either half.
     */
    public static VoxelShape closedSlab(BlockState state) {
        // Only valid for a door state; any other state lacks FACING and getValue throws.
        return CLOSED.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is only the sliver once open, so the open door is still picked and mined.
        return state.getValue(OPEN) ? OPEN_OUTLINE.get(state.getValue(FACING)) : closedSlab(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open door has no collision; on the client, TransitClientGate decides whether it is
        // passable yet.
        if (state.getValue(OPEN) && (!(level instanceof Level real)
                || !real.isClientSide() || TransitClientGate.doorPassable(real, pos))) {
            return Shapes.empty();
        }
        // A closed door collides with the panel on either half.
        return closedSlab(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring change only the facing; the half and the open state are kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring can flip the facing; half and open state are kept.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
