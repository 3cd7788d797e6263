/*
 * Holds a rocket's fuel and, optionally, the global position of its home pad. On disk, fuel is
 * limited to 0..1000000 and home_pad is left out when empty. Over the network, the position
 * follows a presence flag. EMPTY means no fuel and no home pad.
 */
package com.drarivel.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record RocketManifest(int fuel, Optional<GlobalPos> homePad) {
    public static final RocketManifest EMPTY = new RocketManifest(0, Optional.empty());
    /**
     * A missing home_pad key decodes as Optional.empty().
     */
    public static final Codec<RocketManifest> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.intRange(0, 1_000_000).fieldOf("fuel").forGetter(RocketManifest::fuel),
        GlobalPos.CODEC.optionalFieldOf("home_pad").forGetter(RocketManifest::homePad)
    ).apply(i, RocketManifest::new));
    /**
     * ByteBufCodecs.optional writes a presence boolean before the position, so both sides must use
     * this codec.
     */
    public static final StreamCodec<ByteBuf, RocketManifest> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, RocketManifest::fuel, ByteBufCodecs.optional(GlobalPos.STREAM_CODEC), RocketManifest::homePad,
        RocketManifest::new);
}
