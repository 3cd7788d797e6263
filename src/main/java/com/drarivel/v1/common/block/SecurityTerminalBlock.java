package com.drarivel.v1.common.block;

import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The security terminal. A use goes to its block entity, which claims, enrols, revokes or raises
 * the alarm by the user's role; a sneaking use asks for a revocation.
 */
public class SecurityTerminalBlock extends BaseEntityBlock {
    public static final MapCodec<SecurityTerminalBlock> CODEC = simpleCodec(SecurityTerminalBlock::new);

    public SecurityTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<SecurityTerminalBlock> codec() {
        return CODEC;
    }

    /** Installs the break gate: a claimed terminal can be broken only by its administrator. */
    public static void init() {
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(blockEntity instanceof SecurityTerminalBlockEntity terminal) || terminal.mayBreak(player));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SecurityTerminalBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server banks power.
        return level.isClientSide() ? null
                : createTickerHelper(type, CherryBlockEntities.SECURITY_TERMINAL, SecurityTerminalBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof SecurityTerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        // The roster is only known on the server, so only the server decides.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            terminal.interact(serverPlayer, serverPlayer.isSecondaryUseActive());
        }
        return InteractionResult.SUCCESS_SERVER;
    }
}
