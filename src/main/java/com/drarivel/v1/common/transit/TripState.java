package com.drarivel.v1.common.transit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;

/**
 * A live trip as data.
 *
 * @param startY the Y at the instant this trip launched.
 * @param targetY the Y the trip converges on.
 * @param targetFloor the floor this trip is heading to.
 * @param departureFloor the floor the trip launched from.
 * @param elapsed ticks since launch.
 * @param kind what the trip is for.
 */
public record TripState(double startY, double targetY, int targetFloor, int departureFloor, long elapsed,
        TripState.Kind kind) {

    /** What a launched trip is for. */
    public enum Kind implements StringRepresentable {

        /**
         * The serialized names are stored in saved data, so renaming them breaks loading of
         * existing trips.
         */
        MOVE("move"),
        RETURN("return");

        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }

    /**
     * Field names here are the saved keys; changing one makes older data fail to decode.
     */
    public static final Codec<TripState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("start_y").forGetter(TripState::startY),
            Codec.DOUBLE.fieldOf("target_y").forGetter(TripState::targetY),
            Codec.INT.fieldOf("target_floor").forGetter(TripState::targetFloor),
            Codec.INT.fieldOf("departure_floor").forGetter(TripState::departureFloor),
            Codec.LONG.fieldOf("elapsed").forGetter(TripState::elapsed),
            Kind.CODEC.fieldOf("kind").forGetter(TripState::kind)
    ).apply(instance, TripState::new));

    /** The direction of travel as ±1. */
    public double sign() {
        // A trip with no distance counts as upward.
        return this.targetY >= this.startY ? 1.0 : -1.0;
    }

    /** The straight-line distance the trip covers. */
    public double distance() {
        return Math.abs(this.targetY - this.startY);
    }

    /** This trip one tick further along. */
    public TripState advanced() {
        // Every field but elapsed is carried over unchanged; nothing here stops at the end of the
        // trip.
        return new TripState(this.startY, this.targetY, this.targetFloor, this.departureFloor, this.elapsed + 1, this.kind);
    }
}
