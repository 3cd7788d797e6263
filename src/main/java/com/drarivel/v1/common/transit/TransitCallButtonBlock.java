package com.drarivel.v1.common.transit;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A hall call button: a wall plate with an up half and a down half, facing away from the wall it
 * hangs on. Each subclass finds the landing and controller its presses go to; the two lamps show
 * the calls that controller still holds.
 */
public abstract class TransitCallButtonBlock extends Block {

    /**
     * Shares the vanilla facing property, so FACING is only ever horizontal.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** Lit while an up call stands at this button's landing. */
    public static final BooleanProperty UP_LIT = BooleanProperty.create("up_lit");
    /** Lit while a down call stands at this button's landing. */
    public static final BooleanProperty DOWN_LIT = BooleanProperty.create("down_lit");

    /** Plate thickness, in pixels. */
    static final double PLATE_PX = 1;
    /** Plate shapes per horizontal facing. */
    private static final Map<Direction, VoxelShape> PLATE = new EnumMap<>(Direction.class);

    static {
        // The plate spans the middle of the block's height, so a hit above and below half height
        // both land on it.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            PLATE.put(facing, switch (facing) {
                // Facing north puts the plate on the south face, against the wall. It is 6 px wide
                // (x 5–11) and 12 px tall (y 2–14).
                case NORTH -> box(5, 2, 16 - PLATE_PX, 11, 14, 16);
                case SOUTH -> box(5, 2, 0, 11, 14, PLATE_PX);
                case WEST -> box(16 - PLATE_PX, 2, 5, 16, 14, 11);
                // East falls through here; only horizontal facings ever reach this switch.
                default -> box(0, 2, 5, PLATE_PX, 14, 11);
            });
        }
    }

    public TransitCallButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // setValue throws for a property the state definition lacks, so all three must stay listed
        // in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(UP_LIT, false)
                .setValue(DOWN_LIT, false));
    }

    /**
     * The call a press of this button makes, or {@code null} when the button serves no landing.
     */
    protected abstract @Nullable TransitCall findCall(Level level, BlockPos pos, BlockState state);

    /**
     * Light the button at {@code pos} to match its landing's hall calls. A no-op when the block is
     * not a call button or its lamps already match; the change is sent to clients without a
     * neighbour update.
     */
    public static void setLamps(Level level, BlockPos pos, boolean up, boolean down) {
        BlockState state = level.getBlockState(pos);

        // Checking the block first avoids reading the lamps from a state that lacks them.
        if (state.getBlock() instanceof TransitCallButtonBlock
                && (state.getValue(UP_LIT) != up || state.getValue(DOWN_LIT) != down)) {
            // UPDATE_CLIENTS only, so lighting a lamp triggers no neighbour updates.
            level.setBlock(pos, state.setValue(UP_LIT, up).setValue(DOWN_LIT, down), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These three properties are everything the state carries; the constructor and setLamps
        // rely on all of them.
        builder.add(FACING, UP_LIT, DOWN_LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The plate faces the placing player, with both lamps off.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(UP_LIT, false)
                .setValue(DOWN_LIT, false);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        TransitCall call = findCall(level, pos, state);
        // A button with no landing passes, so the click is handled as if the button did nothing.
        if (call == null) {
            return InteractionResult.PASS;
        }
        // The hit height within the block picks the direction; the end landings have only one.
        boolean up = TransitCall.callsUp(hit.getLocation().y - pos.getY(), call.landing(), call.landings());
        // The controller lights the lamp once it holds the call, so the result is not needed here.
        call.call(up);
        // Both sides run findCall and call. The client returns SUCCESS and the server
        // SUCCESS_SERVER.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The map holds all four horizontal facings and FACING is only horizontal, so the lookup
        // never returns null.
        return PLATE.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring change only the facing; the lamps are kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring can flip the facing, and the plate shape follows through the map lookup.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
