/*
 * Holds an elevator's current and target floor, its vertical velocity and whether its doors are
 * open, as one immutable value. Disk data and network data both build the record through the
 * compact constructor, so every instance has floors within 0..MAX_FLOOR and a finite velocity. A
 * change of state means creating a new record.
 */
package com.drarivel.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Fields stay fixed after construction, so any change is written back by replacing the whole
 * component.
 */
public record ElevatorStateComponent(int currentFloor, int targetFloor, double velocityY, boolean doorsOpen) {
    public static final int MAX_FLOOR = 255;
    /**
     * Resting state: ground floor as both current and target, no motion and doors closed.
     */
    public static final ElevatorStateComponent IDLE = new ElevatorStateComponent(0, 0, 0, false);
    /**
     * Plain INT fields with no range check, so an out-of-range floor still decodes and is then
     * clamped by the constructor.
     */
    public static final Codec<ElevatorStateComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.fieldOf("current_floor").forGetter(ElevatorStateComponent::currentFloor),
        Codec.INT.fieldOf("target_floor").forGetter(ElevatorStateComponent::targetFloor),
        Codec.DOUBLE.fieldOf("velocity_y").forGetter(ElevatorStateComponent::velocityY),
        Codec.BOOL.fieldOf("doors_open").forGetter(ElevatorStateComponent::doorsOpen)
    ).apply(i, ElevatorStateComponent::new));
    /**
     * VAR_INT for the floors, which are small and never negative after clamping, and a full DOUBLE
     * for the velocity.
     */
    public static final StreamCodec<ByteBuf, ElevatorStateComponent> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ElevatorStateComponent::currentFloor,
        ByteBufCodecs.VAR_INT, ElevatorStateComponent::targetFloor,
        ByteBufCodecs.DOUBLE, ElevatorStateComponent::velocityY,
        ByteBufCodecs.BOOL, ElevatorStateComponent::doorsOpen,
        ElevatorStateComponent::new);

    /**
     * Runs for every creation path, including both codecs.
     */
    public ElevatorStateComponent {
        // A floor of -3 becomes 0 and 300 becomes 255.
        currentFloor = Math.clamp(currentFloor, 0, MAX_FLOOR);
        targetFloor = Math.clamp(targetFloor, 0, MAX_FLOOR);
        // NaN or an infinite velocity becomes 0, which stops the car instead of carrying the bad
        // value forward.
        velocityY = Double.isFinite(velocityY) ? velocityY : 0;
    }
}
