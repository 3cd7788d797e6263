package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.common.deck.DeckShape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The collision boxes of a cargo platform, in platform space with the
 * slab's top at y 0: the slab, a gate on each side and the pedestal.
 *
 * <p>Deck shapes are cached per size and open side.</p>
 */
public final class CargoPlatformGeometry {
    private CargoPlatformGeometry() {}

    /** The smallest platform size. */
    public static final int MIN_SIZE = 3;

    /** The largest platform size. */
    public static final int MAX_SIZE = 7;

    /** The slab's thickness, all of it below the platform's top. */
    public static final double SLAB_THICKNESS = 8D / 32D;

    /** A gate's height above the slab's top. */
    public static final double GATE_HEIGHT = 1.1D;

    /** A gate's thickness. */
    public static final double GATE_THICKNESS = 2D / 32D;

    /** The pedestal's footprint. */
    public static final double PEDESTAL_WIDTH = 0.625D;

    public static final double PEDESTAL_DEPTH = 7D / 16D;

    /** The pedestal's height above the slab's top. */
    public static final double PEDESTAL_HEIGHT = 1.25D;

    /** The height a leaf's top is raised to when the gate is open. */
    public static final double GATE_OPEN_TOP = 3D;

    /** The vertical span of each gate leaf, bottom and top. */
    public static final double[][] GATE_LEAVES = {{0D, 0.5D + 1D / 16D}, {0.5D + 1D / 16D, 1.1D}};

    /** How far a sensor reaches inside the platform's edge. */
    public static final double SENSOR_INSIDE = 0.5D;

    /** How far a sensor reaches outside the platform's edge. */
    public static final double SENSOR_OUTSIDE = 0.75D;

    /** The sensors' height. */
    public static final double SENSOR_HEIGHT = 2D;

    /**
     * Rows 0 to 2 are never used, since the size is clamped to at least MIN_SIZE before indexing.
     */
    private static final DeckShape[][] SHAPES =
            new DeckShape[MAX_SIZE + 1][Side.values().length + 1];

    /** A side of the platform, relative to the way it faces. */
    public enum Side {
        FRONT("front"),
        BACK("back"),
        LEFT("left"),
        RIGHT("right");

        private final String name;

        Side(String name) {
            this.name = name;
        }

        /** The name of this side's model bone. */
        public String boneName() {
            return name;
        }

        /** The side facing {@code world} on a platform facing {@code facing}, or {@code null} for up and down. */
        public static @Nullable Side of(Direction facing, Direction world) {
            // Up and down match none of these, so the last check yields null for them.
            if (world == facing) return FRONT;
            if (world == facing.getOpposite()) return BACK;
            if (world == facing.getCounterClockWise()) return LEFT;
            return world == facing.getClockWise() ? RIGHT : null;
        }

        /** The world direction of this side on a platform facing {@code facing}. */
        public Direction world(Direction facing) {
            return switch (this) {
                case FRONT -> facing;
                case BACK -> facing.getOpposite();
                case LEFT -> facing.getCounterClockWise();
                case RIGHT -> facing.getClockWise();
            };
        }
    }

    /**
     * The deck shape for a platform of this {@code size}, with the gate on
     * {@code open} left out. The size is clamped to {@link #MIN_SIZE} to
     * {@link #MAX_SIZE}.
     */
    public static DeckShape shape(int size, @Nullable Side open) {
        // The clamped size is also the cache row, so any size below 3 shares the shape of size 3
        // and any above 7 that of size 7.
        var clampedSize = Math.clamp(size, MIN_SIZE, MAX_SIZE);
        // Column 4, one past the last ordinal, holds the shape with every gate closed.
        var column = open == null ? Side.values().length : open.ordinal();
        // Building and storing happen under one lock, so two threads cannot both fill the same
        // empty slot.
        synchronized (SHAPES) {
            var shape = SHAPES[clampedSize][column];
            if (shape == null) {
                shape = DeckShape.of(boxes(clampedSize, open));
                SHAPES[clampedSize][column] = shape;
            }
            return shape;
        }
    }

    /** The boxes, in platform space, with the gate on {@code open} left out. */
    public static List<AABB> boxes(int size, @Nullable Side open) {
        // Six is the most boxes there can be: the slab, four gates and the pedestal.
        var result = new ArrayList<AABB>(6);
        result.add(slab(size));
        // A null open side matches no side, so all four gates are kept.
        for (var side : Side.values()) if (side != open) result.add(gate(size, side));
        result.add(pedestal(size));
        return result;
    }

    /** Half of the platform's footprint. */
    public static double half(int size) {
        // For size 5 this gives 2.5, so the platform spans -2.5 to 2.5 on x and z.
        return size / 2D;
    }

    /** The slab, reaching {@link #SLAB_THICKNESS} below the platform's top. */
    public static AABB slab(int size) {
        var h = half(size);
        return new AABB(
                -h, -SLAB_THICKNESS, -h,
                h, 0D, h);
    }

    /** The gate along {@code side}'s edge, standing on the slab. */
    public static AABB gate(int size, Side side) {
        var h = half(size);
        var t = GATE_THICKNESS;
        var low = 0D;
        var high = low + GATE_HEIGHT;
        return switch (side) {
            // Every gate lies inside the slab's outline, t deep from its edge, and runs the full
            // width, so the gates overlap at the corners.
            case FRONT -> new AABB(-h, low, h - t, h, high, h);
            case BACK -> new AABB(-h, low, -h, h, high, -h + t);
            case LEFT -> new AABB(h - t, low, -h, h, high, h);
            case RIGHT -> new AABB(-h, low, -h, -h + t, high, h);
        };
    }

    /** The pedestal, in one corner of the platform inside the gates. */
    public static AABB pedestal(int size) {
        var h = half(size);
        var t = GATE_THICKNESS;
        // For size 5 the pedestal spans x 1.8125 to 2.4375 and z -2.4375 to -2.0, tucked against
        // the back and left gates.
        return new AABB(h - t - PEDESTAL_WIDTH, 0D, -h + t, h - t,
                PEDESTAL_HEIGHT, -h + t + PEDESTAL_DEPTH);
    }

    /** A presence sensor across {@code side}'s edge, reaching both inside and outside the platform. */
    public static AABB sensor(int size, Side side) {
        var h = half(size);
        return switch (side) {
            // Each sensor starts at y 0, the slab's top, and stays 2 high whatever the gate
            // height.
            case FRONT -> new AABB(-h, 0D, h - SENSOR_INSIDE, h, SENSOR_HEIGHT, h + SENSOR_OUTSIDE);
            case BACK -> new AABB(-h, 0D, -h - SENSOR_OUTSIDE, h, SENSOR_HEIGHT, -h + SENSOR_INSIDE);
            case LEFT -> new AABB(h - SENSOR_INSIDE, 0D, -h, h + SENSOR_OUTSIDE, SENSOR_HEIGHT, h);
            case RIGHT -> new AABB(-h - SENSOR_OUTSIDE, 0D, -h, -h + SENSOR_INSIDE, SENSOR_HEIGHT, h);
        };
    }

    /**
     * How far a leaf rises to open, so that its top reaches
     * {@link #GATE_OPEN_TOP}.
     *
     * @param leaf the leaf's index in {@link #GATE_LEAVES}, clamped to it.
     */
    public static double gateLift(int leaf) {
        var span = GATE_LEAVES[Math.clamp(leaf, 0, GATE_LEAVES.length - 1)];
        // For the upper leaf this is 3 - 1.1 = 1.9, and for the lower one 3 - 0.5625 = 2.4375.
        return GATE_OPEN_TOP - span[1];
    }

    /** The box enclosing the slab and the pedestal. */
    public static AABB footprint(int size) {
        var h = half(size);
        // The top is the pedestal's, since it stands higher than the gates.
        return new AABB(-h, -SLAB_THICKNESS, -h, h, PEDESTAL_HEIGHT, h);
    }
}
