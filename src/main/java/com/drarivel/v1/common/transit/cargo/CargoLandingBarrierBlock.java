package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.common.transit.TransitClientGate;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A landing barrier: one thin panel along a single side of the block, facing north by default.
 *
 * <p>The collision panel is taller than the outline panel: it stands twenty-four pixels (one and
 * a half blocks) while the outline stays a full block high.
 */
public class CargoLandingBarrierBlock extends Block {

    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /** Panel thickness, in pixels. */
    static final double PANEL_PX = 2;
    /** Collision height of a closed panel, in pixels — one and a half blocks. */
    static final double COLLISION_PX = 24;
    /** Outline height of a closed panel, in pixels. */
    static final double OUTLINE_PX = 16;
    /** Outline height of an open panel, in pixels — a sliver rather than an empty shape. */
    static final double OPEN_OUTLINE_PX = 0.5;
    /** Panel shapes per horizontal facing. */
    private static final Map<Direction, VoxelShape> CLOSED = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> CLOSED_OUTLINE = new EnumMap<>(Direction.class);
    /**
     * A sliver keeps the open barrier selectable and breakable, which an empty outline would not.
     */
    private static final Map<Direction, VoxelShape> OPEN_OUTLINE = new EnumMap<>(Direction.class);

    static {
        // Shapes are built once per facing, so each state lookup returns the stored shape.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            CLOSED.put(facing, shaftSidePanel(facing, PANEL_PX, COLLISION_PX));
            CLOSED_OUTLINE.put(facing, shaftSidePanel(facing, PANEL_PX, OUTLINE_PX));
            OPEN_OUTLINE.put(facing, shaftSidePanel(facing, PANEL_PX, OPEN_OUTLINE_PX));
        }
    }

    public CargoLandingBarrierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    private static VoxelShape shaftSidePanel(Direction facing, double px, double height) {
        return switch (facing) {
            case NORTH -> box(0, 0, 0, 16, height, px);
            case SOUTH -> box(0, 0, 16 - px, 16, height, 16);
            case WEST -> box(0, 0, 0, px, height, 16);
            // East falls through here; only horizontal facings ever reach this switch.
            default -> box(16 - px, 0, 0, 16, height, 16);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The panel goes on the side the placing player faces, and always starts closed.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(OPEN, false);
    }

    /**
     * Open or close the barrier at {@code pos}. A no-op when the block is not a barrier or its
     * state already matches; the change is sent to clients without a neighbour update.
     */
    public static void setOpen(Level level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);

        // Checking the block first avoids reading OPEN from a state that lacks the property.
        if (state.getBlock() instanceof CargoLandingBarrierBlock && state.getValue(OPEN) != open) {
            // Only clients are updated, so neighbours are not notified of the change.
            level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * @return the closed collision panel for {@code state}'s facing.
     */
    public static VoxelShape closedPanel(BlockState state) {
        return CLOSED.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(OPEN) ? OPEN_OUTLINE.get(state.getValue(FACING)) : CLOSED_OUTLINE.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open barrier has no collision; on the client, TransitClientGate decides whether it is
        // passable yet.
        if (state.getValue(OPEN) && (!(level instanceof Level real)
                || !real.isClientSide() || TransitClientGate.barrierPassable(real, pos))) {
            return Shapes.empty();
        }
        return closedPanel(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring change only the facing; the open state is kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
