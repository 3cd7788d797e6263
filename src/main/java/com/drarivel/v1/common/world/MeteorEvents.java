package com.drarivel.v1.common.world;

import com.drarivel.v1.common.entity.MeteorEntity;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.registry.CherryTags;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Occasional meteor strikes near players on the Moon.
 *
 * <p>Each non-spectator player has their own strike deadline in level game time. The deadlines are kept in memory
 * only and are cleared when the server stops.
 */
public final class MeteorEvents {
    private MeteorEvents() {}

    /** Ticks between strikes for a given player. */
    public static final int MIN_INTERVAL_TICKS = 6000;
    public static final int MAX_INTERVAL_TICKS = 12000;

    /** Distance range of an impact point from the player. */
    public static final double MIN_DISTANCE = 24;
    public static final double MAX_DISTANCE = 48;

    /** Any block entity within this many blocks of a candidate impact point rules it out. */
    static final int SHELTER_RADIUS = 6;

    /** Candidate impact points tried per strike before giving up. */
    static final int ATTEMPTS = 8;

    /**
     * Keyed by player UUID and never pruned while the server runs, so a player who leaves keeps
     * their deadline until stop.
     */
    private static final Map<UUID, Long> NEXT_STRIKE = new HashMap<>();

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            // Strike checks run every 20 game ticks, so a deadline can be missed by up to 19
            // ticks.
            if (MoonDimension.isMoon(level) && level.getGameTime() % 20 == 0) tick(level);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> NEXT_STRIKE.clear());
    }

    static void tick(ServerLevel level) {
        long now = level.getGameTime();
        RandomSource random = level.getRandom();

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;

            // A player seen for the first time gets a full interval before their first strike, not
            // an immediate one.
            long next = NEXT_STRIKE.computeIfAbsent(player.getUUID(), u -> now + interval(random));
            if (now < next) continue;

            // The next deadline is set before striking, so a strike that finds no spot still waits
            // a full interval.
            NEXT_STRIKE.put(player.getUUID(), now + interval(random));
            strike(level, player.position(), random);
        }
    }

    static long interval(RandomSource random) {
        // The +1 makes MAX inclusive: 6000..12000 ticks, roughly five to ten minutes.
        return MIN_INTERVAL_TICKS + random.nextInt(MAX_INTERVAL_TICKS - MIN_INTERVAL_TICKS + 1);
    }

    /** Picks a target, spawns the meteor, plays the approach cue; returns the entity, or {@code null} when nothing fits. */
    public static @Nullable MeteorEntity strike(ServerLevel level, Vec3 around, RandomSource random) {
        BlockPos surface = chooseImpact(level, around, random);
        if (surface == null) return null;

        MeteorEntity meteor = MeteorEntity.launch(level, surface, random);
        // No sound when launch returns null.
        if (meteor != null) {
            level.playSound(null, surface.getX() + 0.5, surface.getY() + 1.0, surface.getZ() + 0.5,
                    CherrySounds.METEOR_INCOMING.value(), SoundSource.AMBIENT, 6.0F, 1.0F);
        }
        return meteor;
    }

    /** A validated impact point near {@code around}, or {@code null} — shelter, loaded chunk and surface gates. */
    public static @Nullable BlockPos chooseImpact(ServerLevel level, Vec3 around, RandomSource random) {
        for (int i = 0; i < ATTEMPTS; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Distance is uniform in 24..48 blocks, so points are denser near the inner radius.
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            int x = Mth.floor(around.x + Math.cos(angle) * distance);
            int z = Mth.floor(around.z + Math.sin(angle) * distance);

            // Unloaded chunks are skipped so that finding a spot never forces chunk loading.
            if (!level.hasChunkAt(x, z)) continue;

            // The motion-blocking height is the first free block; -1 gives the topmost solid
            // block.
            BlockPos surface = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
            // Columns with nothing above the world floor are rejected.
            if (surface.getY() <= level.getMinY()) continue;

            BlockState state = level.getBlockState(surface);
            if (!state.is(CherryTags.METEOR_REPLACEABLE)) continue;
            if (AirtightFields.isInsideField(level, Vec3.atCenterOf(surface))) continue;
            if (hasBlockEntityNear(level, surface)) continue;

            return surface;
        }
        return null;
    }

    static boolean hasBlockEntityNear(ServerLevel level, BlockPos centre) {
        // This checks a 13×13×13 cube (radius 6), up to 2197 lookups for each candidate.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-SHELTER_RADIUS, -SHELTER_RADIUS, -SHELTER_RADIUS),
                centre.offset(SHELTER_RADIUS, SHELTER_RADIUS, SHELTER_RADIUS))) {
            if (level.getBlockEntity(pos) != null) return true;
        }
        return false;
    }
}
