package com.drarivel.v1.common.block;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The regolith core ore. It has no loot table: the core comes out whole only through the
 * ultrasonic cutter's resonance lock, and a core broken out any other way shatters.
 */
public class RegolithCoreOreBlock extends Block {

    public RegolithCoreOreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Mined instead of cut, the core shatters as it does under a cutter released out of tune.
        if (level instanceof ServerLevel server) {
            // A null player makes the sound reach everyone nearby, including the player breaking
            // the block.
            server.playSound(null, pos, CherrySounds.REGOLITH_CORE_SHATTER.value(), SoundSource.BLOCKS, 1f, 1f);
            Vec3 centre = Vec3.atCenterOf(pos);
            // Sixteen particles spread 0.3 blocks each way around the block's centre, at speed
            // 0.05.
            server.sendParticles(CherryParticles.REGOLITH_DUST, centre.x, centre.y, centre.z, 16, 0.3, 0.3, 0.3, 0.05);
        }
        // The usual break handling still runs after the shatter effect.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
