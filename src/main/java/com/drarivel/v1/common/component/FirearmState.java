/*
 * Tracks the ammunition and action state of one firearm item stack as an immutable record: rounds
 * in the magazine, whether a round is chambered, the action in progress and when it ends, the last
 * shot time, and heat. The disk codec checks ranges and falls back to defaults for missing
 * optional fields, so older or partial data still loads. The network codec does no range checks.
 * full and rounds convert between a FirearmType's capacity and the number of rounds in the weapon.
 */
package com.drarivel.v1.common.component;

import com.drarivel.v1.common.firearm.FirearmType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Magazine state carried on each firearm stack. {@code busyUntil} marks the end of the current
 * {@code busy} action; {@code heat} (0..1) is recorded together with the time {@code heatAt}.
 */
public record FirearmState(
    int magazine,
    boolean chambered,
    Busy busy,
    long busyUntil,
    long lastShot,
    float heat,
    long heatAt
) {
    /**
     * Saved by ordinal on disk and over the network, so reordering these constants changes what
     * stored values mean; adding new ones at the end keeps existing values valid.
     */
    public enum Busy { NONE, RELOAD_TACTICAL, RELOAD_EMPTY, CYCLE }

    /** "Never fired" sentinel for {@code lastShot}. */
    public static final long NEVER = Long.MIN_VALUE / 4;
    /**
     * Unloaded weapon with nothing chambered, idle, and a lastShot of NEVER; rounds() is 0.
     */
    public static final FirearmState EMPTY = new FirearmState(0, false, Busy.NONE, 0L, NEVER, 0f, 0L);

    /**
     * Accepts only ordinals 0..3, so an unknown number makes decoding fail.
     */
    private static final Codec<Busy> BUSY_CODEC = Codec.intRange(0, Busy.values().length - 1).xmap(i -> Busy.values()[i], Busy::ordinal);
    /**
     * Only magazine and chambered are required; for example, data holding just those two loads
     * with busy NONE, last_shot NEVER and zero heat.
     */
    public static final Codec<FirearmState> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.intRange(0, 128).fieldOf("magazine").forGetter(FirearmState::magazine),
        Codec.BOOL.fieldOf("chambered").forGetter(FirearmState::chambered),
        BUSY_CODEC.optionalFieldOf("busy", Busy.NONE).forGetter(FirearmState::busy),
        Codec.LONG.optionalFieldOf("busy_until", 0L).forGetter(FirearmState::busyUntil),
        Codec.LONG.optionalFieldOf("last_shot", NEVER).forGetter(FirearmState::lastShot),
        Codec.floatRange(0f, 1f).optionalFieldOf("heat", 0f).forGetter(FirearmState::heat),
        Codec.LONG.optionalFieldOf("heat_at", 0L).forGetter(FirearmState::heatAt)
    ).apply(i, FirearmState::new));
    /**
     * floorMod turns any received int into a valid constant: 5 maps to index 1, RELOAD_TACTICAL,
     * and -1 maps to index 3, CYCLE.
     */
    private static final StreamCodec<ByteBuf, Busy> BUSY_STREAM_CODEC = ByteBufCodecs.VAR_INT
        .map(i -> Busy.values()[Math.floorMod(i, Busy.values().length)], Busy::ordinal);
    /**
     * Times are sent as VAR_LONG, and NEVER, which is a large negative number, takes the longest
     * encoding.
     */
    public static final StreamCodec<ByteBuf, FirearmState> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, FirearmState::magazine,
        ByteBufCodecs.BOOL, FirearmState::chambered,
        BUSY_STREAM_CODEC, FirearmState::busy,
        ByteBufCodecs.VAR_LONG, FirearmState::busyUntil,
        ByteBufCodecs.VAR_LONG, FirearmState::lastShot,
        ByteBufCodecs.FLOAT, FirearmState::heat,
        ByteBufCodecs.VAR_LONG, FirearmState::heatAt,
        FirearmState::new);

    /**
     * The magazine is filled to capacity and a round is chambered too, so a capacity of 30 gives
     * rounds() of 31.
     */
    public static FirearmState full(FirearmType type) {
        return new FirearmState(type.capacity(), true, Busy.NONE, 0L, NEVER, 0f, 0L);
    }

    public int rounds() {
        // Adds the chambered round to the magazine count: 30 with a chambered round gives 31, and
        // 0 without one gives 0.
        return magazine + (chambered ? 1 : 0);
    }
}
