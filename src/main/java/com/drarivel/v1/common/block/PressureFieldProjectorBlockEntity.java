package com.drarivel.v1.common.block;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A pressure-field projector seals a sphere of {@link #RADIUS} blocks
 * around itself.
 *
 * <p>The block entity holds no state: it answers whether a point lies inside
 * its sphere and otherwise only owns presentation, a periodic hum and
 * stardust particles scattered over the upper half of the sphere's surface.
 */
public class PressureFieldProjectorBlockEntity extends BlockEntity {

    /** Sealed radius in blocks. */
    public static final int RADIUS = 12;

    /** {@link #RADIUS} squared, kept as a double for the containment check. */
    private static final double RADIUS_SQ = (double) RADIUS * RADIUS;

    public PressureFieldProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.PRESSURE_FIELD_PROJECTOR, pos, state);
    }

    /** Whether a point lies inside this projector's sealed sphere. */
    public boolean covers(Vec3 point) {
        // This measures from the block centre and includes the boundary: a point exactly 12 blocks
        // away counts as sealed.
        return point.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) <= RADIUS_SQ;
    }

    // ------------------------------------------------------------------
    // Tickers — sound + particles, no state
    // ------------------------------------------------------------------

    /** Server: a soft, staggered hum so a row of projectors doesn't phase together. */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  PressureFieldProjectorBlockEntity projector) {
        // floorMod keeps the phase within [0, 39] even for negative packed positions, and a
        // projector hums once every 40 ticks at its own phase.
        if (level.getGameTime() % 40 == Math.floorMod(pos.asLong(), 40L)) {
            level.playSound(null, pos, CherrySounds.FIELD_PROJECTOR_HUM.value(), SoundSource.BLOCKS, 0.35f, 1.0f);
        }
    }

    /** Client: scatter stardust points across the upper half of the sealed sphere's surface. */
    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  PressureFieldProjectorBlockEntity projector) {
        RandomSource random = level.getRandom();
        // On average one point every four ticks per projector.
        if (random.nextInt(4) != 0) {
            return;
        }

        double theta = random.nextDouble() * Math.PI * 2.0;
        // Taking cosPhi uniform in [0, 1) spreads points evenly over the upper hemisphere's area,
        // since area is uniform in height. Taking phi itself uniform would bunch points near the
        // top.
        double cosPhi = random.nextDouble();
        double sinPhi = Math.sqrt(1.0 - cosPhi * cosPhi);
        Vec3 centre = Vec3.atCenterOf(pos);
        // The points sit exactly on the surface, and with zero velocity they do not drift.
        level.addParticle(CherryParticles.STARDUST,
                centre.x + RADIUS * sinPhi * Math.cos(theta),
                centre.y + RADIUS * cosPhi,
                centre.z + RADIUS * sinPhi * Math.sin(theta),
                0.0, 0.0, 0.0);
    }
}
