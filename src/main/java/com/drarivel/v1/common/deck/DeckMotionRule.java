package com.drarivel.v1.common.deck;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Checks a rider's move from one feet position to another against a deck.
 */
public final class DeckMotionRule {
    public enum Verdict {
        ACCEPT,
        /** The destination is not a valid position. */
        INVALID,
        /** The move is longer than {@link #MAX_STEP_SQUARED} allows. */
        TOO_FAR,
        /** The destination intersects the deck while the source does not. */
        INTO_DECK
    }

    /** The largest allowed squared length of one move. */
    public static final double MAX_STEP_SQUARED = 100.0;

    /** The largest allowed absolute coordinate. */
    public static final double MAX_COORDINATE = 3.0e7;

    private DeckMotionRule() {
    }

    /** Judges a move, including the into-deck check. */
    public static Verdict judge(DeckShape deck, Vec3 oldFeet, Vec3 newFeet, double width, double height) {
        return judge(deck, oldFeet, newFeet, width, height, true);
    }

    /** Judges a move; {@code checkIntoDeck=false} skips the into-deck check. */
    public static Verdict judge(DeckShape deck, Vec3 oldFeet, Vec3 newFeet, double width, double height,
                                boolean checkIntoDeck) {
        if (!finite(newFeet)) {
            return Verdict.INVALID;
        }
        // With 100, a single move may cover at most 10 blocks.
        if (newFeet.subtract(oldFeet).lengthSqr() > MAX_STEP_SQUARED) {
            return Verdict.TOO_FAR;
        }
        if (checkIntoDeck) {
            // Both boxes are shrunk slightly so touching faces don't count as intersecting.
            AABB old = box(oldFeet, width, height).deflate(DeckShape.TOUCH);
            AABB moved = box(newFeet, width, height).deflate(DeckShape.TOUCH);
            if (deck.intersects(moved) && !deck.intersects(old)) {
                return Verdict.INTO_DECK;
            }
        }
        return Verdict.ACCEPT;
    }

    private static boolean finite(Vec3 value) {
        // A NaN coordinate fails every comparison, so it is reported as INVALID as well.
        return Math.abs(value.x) <= MAX_COORDINATE
                && Math.abs(value.y) <= MAX_COORDINATE
                && Math.abs(value.z) <= MAX_COORDINATE;
    }

    static AABB box(Vec3 feet, double width, double height) {
        double radius = width / 2.0;
        return new AABB(feet.x - radius, feet.y, feet.z - radius,
                feet.x + radius, feet.y + height, feet.z + radius);
    }
}
