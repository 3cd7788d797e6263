/*
 * Holds an item's overdrive flag, damage multiplier and cosmic energy. Ranges are checked only
 * when decoding from disk; the record constructor and network codec accept any values.
 * withCosmicEnergy is the one update path that clamps, and active() is true only when the flag is
 * set and the multiplier is above 1.
 */
package com.drarivel.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * On disk, multiplier must lie in 1..MAX_MULTIPLIER and energy in 0..MAX_COSMIC_ENERGY, or
 * decoding fails.
 */
public record OverdriveState(boolean isOverdrive, float multiplier, int cosmicEnergy) {
    public static final float MAX_MULTIPLIER = 3.0f;
    public static final int MAX_COSMIC_ENERGY = 1_000;
    /**
     * Fully charged: flag on, multiplier 3.0 and energy 1000.
     */
    public static final OverdriveState FUSED = new OverdriveState(true, MAX_MULTIPLIER, MAX_COSMIC_ENERGY);
    /**
     * Every field is required, so stored data without one of them fails to decode.
     */
    public static final Codec<OverdriveState> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.BOOL.fieldOf("is_overdrive").forGetter(OverdriveState::isOverdrive),
        Codec.floatRange(1f, MAX_MULTIPLIER).fieldOf("multiplier").forGetter(OverdriveState::multiplier),
        Codec.intRange(0, MAX_COSMIC_ENERGY).fieldOf("cosmic_energy").forGetter(OverdriveState::cosmicEnergy)
    ).apply(i, OverdriveState::new));
    /**
     * Carries the same three fields over the network without range checks.
     */
    public static final StreamCodec<ByteBuf, OverdriveState> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL,
        OverdriveState::isOverdrive,
        ByteBufCodecs.FLOAT,
        OverdriveState::multiplier,
        ByteBufCodecs.VAR_INT,
        OverdriveState::cosmicEnergy,
        OverdriveState::new
    );

    public OverdriveState withCosmicEnergy(int value) {
        // Clamps into 0..1000, so 1500 becomes 1000 and -5 becomes 0; the flag and multiplier are
        // copied unchanged.
        return new OverdriveState(isOverdrive, multiplier, Math.clamp(value, 0, MAX_COSMIC_ENERGY));
    }

    /**
     * Both conditions must hold: (true, 1.0, 500) is inactive, and (false, 3.0, 500) is inactive
     * too.
     */
    public boolean active() { return isOverdrive && multiplier > 1f; }
}
