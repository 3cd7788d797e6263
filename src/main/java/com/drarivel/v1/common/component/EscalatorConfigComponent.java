/*
 * Holds an escalator's horizontal facing, whether it runs reversed, and its speed in blocks per
 * second. The compact constructor forces the direction to be horizontal and the speed to lie
 * between MIN_SPEED and MAX_SPEED, and every constructor, codec and wither goes through it.
 * speedPerTick turns the stored speed into movement per tick. The default of 4 per second gives
 * 0.2 per tick.
 */
package com.drarivel.v1.common.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * speed is stored per second; speedPerTick divides it by 20 for the per-tick value.
 */
public record EscalatorConfigComponent(Direction direction, boolean isReversed, float speed) {
    public static final float MIN_SPEED = .5f;
    public static final float MAX_SPEED = 4f;
    /**
     * Starts at the top speed, MAX_SPEED.
     */
    public static final EscalatorConfigComponent DEFAULT = new EscalatorConfigComponent(Direction.NORTH, false, MAX_SPEED);
    /**
     * The on-disk key is reversed, while the record accessor is isReversed.
     */
    public static final Codec<EscalatorConfigComponent> CODEC = RecordCodecBuilder.create(i -> i.group(
        Direction.CODEC.fieldOf("direction").forGetter(EscalatorConfigComponent::direction),
        Codec.BOOL.fieldOf("reversed").forGetter(EscalatorConfigComponent::isReversed),
        Codec.FLOAT.fieldOf("speed").forGetter(EscalatorConfigComponent::speed)
    ).apply(i, EscalatorConfigComponent::new));
    /**
     * Direction uses its own stream codec, and speed is sent as a raw float that the constructor
     * then clamps.
     */
    public static final StreamCodec<ByteBuf, EscalatorConfigComponent> STREAM_CODEC = StreamCodec.composite(
        Direction.STREAM_CODEC, EscalatorConfigComponent::direction,
        ByteBufCodecs.BOOL, EscalatorConfigComponent::isReversed,
        ByteBufCodecs.FLOAT, EscalatorConfigComponent::speed,
        EscalatorConfigComponent::new);

    public EscalatorConfigComponent {
        // Null, UP or DOWN are replaced by NORTH, because an escalator can only face along the
        // horizontal axes.
        direction = direction != null && direction.getAxis().isHorizontal() ? direction : Direction.NORTH;
        // A speed of 10 becomes 4 and 0.1 becomes 0.5; NaN or infinity falls back to MAX_SPEED
        // rather than the minimum.
        speed = Float.isFinite(speed) ? Math.clamp(speed, MIN_SPEED, MAX_SPEED) : MAX_SPEED;
    }

    public EscalatorConfigComponent withReversed(boolean value) { return new EscalatorConfigComponent(direction, value, speed); }
    /**
     * The new direction passes through the constructor, so withDirection(Direction.UP) gives a
     * NORTH-facing config.
     */
    public EscalatorConfigComponent withDirection(Direction value) { return new EscalatorConfigComponent(value, isReversed, speed); }
    /** Converts the per-second speed into a per-tick speed (20 ticks per second). */
    public double speedPerTick() { return speed / 20.0; }
}
