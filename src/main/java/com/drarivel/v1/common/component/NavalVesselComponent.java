/*
 * Holds a large vessel's hull health and two reload counters on its item. On disk, hull_health is
 * required and limited to 0..1e9, while both reload fields are optional, default to 0 and are
 * limited to 0..100000. The network codec sends the same fields without checks. full builds a new
 * vessel's state from the hull strength that LargeVesselEntity computes for the type.
 */
package com.drarivel.v1.common.component;

import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.naval.VesselType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * There is no compact constructor, so range rules apply only when decoding from disk.
 */
public record NavalVesselComponent(double hullHealth, int reload, int vlsReload) {
    public static final Codec<NavalVesselComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.doubleRange(0, 1_000_000_000).fieldOf("hull_health").forGetter(NavalVesselComponent::hullHealth),
        Codec.intRange(0, 100_000).optionalFieldOf("reload", 0).forGetter(NavalVesselComponent::reload),
        Codec.intRange(0, 100_000).optionalFieldOf("vls_reload", 0).forGetter(NavalVesselComponent::vlsReload)
    ).apply(i, NavalVesselComponent::new));
    /**
     * Hull health is sent as a full double, and the counters as VAR_INT.
     */
    public static final StreamCodec<ByteBuf, NavalVesselComponent> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.DOUBLE, NavalVesselComponent::hullHealth,
        ByteBufCodecs.VAR_INT, NavalVesselComponent::reload,
        ByteBufCodecs.VAR_INT, NavalVesselComponent::vlsReload,
        NavalVesselComponent::new);
    public static NavalVesselComponent full(VesselType type) {
        // Both reload counters start at 0 and the hull starts at full strength for its type.
        return new NavalVesselComponent(LargeVesselEntity.hullStrength(type), 0, 0);
    }
}
