/*
 * Holds an aircraft's health, fuel, missile count and radar mode on the item. There is no compact
 * constructor, so values are bounded only when decoding from disk, where anything outside the
 * codec ranges fails; the network codec passes values through unchecked. full fills the first
 * three from an AircraftType's airframe and stores definitions. The three-argument constructor and
 * full both start with radar mode 0.
 */
package com.drarivel.v1.common.component;

import com.drarivel.v1.common.aircraft.AircraftType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The bounded aircraft state. */
public record FlightDynamicsComponent(float health, float fuel, int missiles, int radarMode) {
    /**
     * radar_mode may be missing and defaults to 0, so data saved without it still loads; the
     * lambda picks the four-argument constructor explicitly.
     */
    public static final Codec<FlightDynamicsComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.floatRange(0, 100_000).fieldOf("health").forGetter(FlightDynamicsComponent::health),
        Codec.floatRange(0, 1_000_000).fieldOf("fuel").forGetter(FlightDynamicsComponent::fuel),
        Codec.intRange(0, 64).fieldOf("missiles").forGetter(FlightDynamicsComponent::missiles),
        Codec.intRange(0, 1).optionalFieldOf("radar_mode", 0).forGetter(FlightDynamicsComponent::radarMode)
    ).apply(i, (health, fuel, missiles, radarMode) -> new FlightDynamicsComponent(health, fuel, missiles, radarMode)));
    /**
     * Fields go in declaration order; the two ints use VAR_INT.
     */
    public static final StreamCodec<ByteBuf, FlightDynamicsComponent> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT, FlightDynamicsComponent::health,
        ByteBufCodecs.FLOAT, FlightDynamicsComponent::fuel,
        ByteBufCodecs.VAR_INT, FlightDynamicsComponent::missiles,
        ByteBufCodecs.VAR_INT, FlightDynamicsComponent::radarMode,
        FlightDynamicsComponent::new);

    /**
     * Lets callers leave out radar mode, which starts at 0.
     */
    public FlightDynamicsComponent(float health, float fuel, int missiles) {
        this(health, fuel, missiles, 0);
    }
    public static FlightDynamicsComponent full(AircraftType type) {
        // Maximum health and fuel capacity are cast to float, and the missile count is taken as
        // given.
        return new FlightDynamicsComponent((float) type.airframe().maxHealth(), (float) type.stores().fuelCapacity(), type.stores().missileCapacity(), 0);
    }
}
