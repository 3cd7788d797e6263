package com.drarivel.v1.common.defense;

import com.drarivel.v1.common.block.CherryBlockEntities;
import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The automatic turret's block. It mounts on any face, pointing away from its support; the player
 * who places it owns it, and only the owner or a gamemaster may open or break it.
 */
public class AutoTurretBlock extends BaseEntityBlock {
    public static final MapCodec<AutoTurretBlock> CODEC = simpleCodec(AutoTurretBlock::new);

    /** The mount direction, all six ways; UP stands on the floor. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public AutoTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<AutoTurretBlock> codec() {
        return CODEC;
    }

    /** Installs the break gate: only whoever may open a turret may break it. */
    public static void init() {
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(blockEntity instanceof AutomaticTurretBlockEntity turret) || turret.mayBreak(player));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face points away from the support, so the gun mounts out from it.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The placing player becomes the owner; the owner is kept on the server.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof AutomaticTurretBlockEntity turret) {
            turret.claim(player.getUUID(), player.getName().getString());
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The GeckoLib block entity renderer draws the turret.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutomaticTurretBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The server tracks and fires; the client eases the display pose and runs its effects.
        return createTickerHelper(type, CherryBlockEntities.AUTO_TURRET, level.isClientSide()
                ? AutomaticTurretBlockEntity::clientTick
                : AutomaticTurretBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof AutomaticTurretBlockEntity turret)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (turret.mayOpen(player)) {
            player.openMenu(turret);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }
}
