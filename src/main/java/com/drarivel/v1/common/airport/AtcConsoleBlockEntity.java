package com.drarivel.v1.common.airport;

import com.drarivel.v1.common.block.CherryBlockEntities;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * An ATC console: it finds the nearest {@linkplain AtcDomes registered dome} within
 * {@link AtcDomes#LINK_RADIUS} and copies that dome's picture onto its own synced fields. It never
 * gathers vehicle data itself. The screen renders from these copied fields.
 */
public class AtcConsoleBlockEntity extends BlockEntity {
    private static final String TAG_DOME = "dome";
    private static final String TAG_PICTURE = "picture";
    private static final long NEVER = Long.MIN_VALUE;

    /** The dome this console copies from, or null when none is in range. */
    @Nullable
    private BlockPos dome;
    /** The dome's picture, trimmed to the display limit — the only thing the screen renders. */
    private List<AtcPicture.Sighting> picture = List.of();

    /** Game time of the last copy; not persisted. */
    private long copiedAt = NEVER;

    public AtcConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(CherryBlockEntities.ATC_CONSOLE, pos, state);
    }

    /** The dome this console copies from, or null. */
    @Nullable
    public BlockPos dome() {
        return dome;
    }

    /** The copied picture the screen draws (empty when no dome is in range). */
    public List<AtcPicture.Sighting> picture() {
        return picture;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AtcConsoleBlockEntity console) {
        long now = level.getGameTime();
        // Copies on the radar's gather cadence. The first tick always copies because NEVER marks
        // that no copy has been made yet.
        if (console.copiedAt != NEVER && now - console.copiedAt < AtcRadarBlockEntity.GATHER_INTERVAL_TICKS) return;
        console.copiedAt = now;

        BlockPos found = AtcDomes.nearest(level, pos, AtcDomes.LINK_RADIUS);
        List<AtcPicture.Sighting> shown = List.of();
        // A registered position whose block entity is not a dome is treated like no dome in range.
        if (found == null || !(level.getBlockEntity(found) instanceof AtcRadarBlockEntity radar)) {
            found = null;
        } else {
            shown = AtcPicture.shown(radar.picture(), AtcPicture.DISPLAY_LIMIT);
        }
        // Ignores the sighting tick, so an unchanged picture sends no client update every second.
        if (Objects.equals(found, console.dome) && AtcPicture.sameScreen(shown, console.picture)) return;
        console.dome = found;
        console.picture = shown;
        // Sync to clients without neighbour updates.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable tag falls back to no dome and an empty picture.
        dome = input.read(TAG_DOME, BlockPos.CODEC).orElse(null);
        picture = input.read(TAG_PICTURE, AtcPicture.Sighting.CODEC.listOf()).orElse(List.of());
    }

    /**
     * Only the screen fields are written. copiedAt stays out, so after a load the first tick
     * copies at once.
     */
    private void writeScreen(ValueOutput output) {
        output.storeNullable(TAG_DOME, BlockPos.CODEC, dome);
        output.store(TAG_PICTURE, AtcPicture.Sighting.CODEC.listOf(), picture);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Problems while encoding the update tag are discarded rather than reported.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        writeScreen(output);
        return output.buildResult();
    }
}
