package com.drarivel.v1.common.airport;

import com.drarivel.v1.common.block.CherryBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The radar dome: periodically collects every {@link AtcTracked} vehicle through
 * {@link VehicleRegistry} and filters the sightings into a range-limited {@link AtcPicture} for
 * nearby consoles to copy.
 */
public class AtcRadarBlockEntity extends BlockEntity {
    /** Gathering cadence, in ticks. */
    public static final int GATHER_INTERVAL_TICKS = 20;

    private static final long NEVER = Long.MIN_VALUE;

    /** The range-filtered picture as of the last gather, ordered nearest-first. */
    private List<AtcPicture.Sighting> picture = List.of();

    /** Game time of the last gather; not persisted. */
    private long gatheredAt = NEVER;

    public AtcRadarBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.ATC_RADAR, pos, state);
    }

    /** The last filtered picture, stale entries included. */
    public List<AtcPicture.Sighting> picture() {
        return picture;
    }

    /** Game time of the last gather. */
    public long gatheredAt() {
        return gatheredAt;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AtcRadarBlockEntity dome) {
        // Registered every tick so consoles can find this dome.
        AtcDomes.register(level, pos);
        long now = level.getGameTime();
        // Gathers on the first tick, and afterwards at most once every 20 game ticks.
        if (dome.gatheredAt == NEVER || now - dome.gatheredAt >= GATHER_INTERVAL_TICKS) {
            // The cast assumes this tick runs only on the server.
            dome.gather((ServerLevel) level, now);
        }
    }

    private void gather(ServerLevel level, long now) {
        picture = AtcPicture.within(VehicleRegistry.sightings(level, now), Vec3.atCenterOf(worldPosition),
                AtcPicture.RANGE);
        gatheredAt = now;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Without this, consoles could keep finding a dome that is gone.
        if (level != null) AtcDomes.unregister(level, worldPosition);
    }
}
