package com.drarivel.v1.common.deck;

import net.minecraft.world.phys.AABB;

/**
 * Decides after a move whether a rider stays in contact with a deck or leaves it.
 */
public enum DeckLeavePolicy {
    /**
     * Stays while the rider is within the deck's widened bounds; leaves once that has not been
     * the case for more than {@link #LEAVE_TICKS}.
     */
    STAY_BOX {
        @Override
        public Verdict afterMove(DeckVehicle deck, AABB localAfter, DeckKinematics.Clip clip,
                                 boolean worldStoppedFall, DeckContact contact, long now) {
            // The stay region is the deck's bounds widened by 2 on each side, 4 above and 1 below.
            AABB stay = deck.deckShape().bounds()
                    .inflate(STAY_SIDE, 0, STAY_SIDE)
                    .expandTowards(0, STAY_ABOVE, 0)
                    .expandTowards(0, -STAY_BELOW, 0);
            if (localAfter.intersects(stay)) {
                contact.setLastSupportTime(now);
                return Verdict.STAY;
            }
            // With LEAVE_TICKS 10, a rider outside the region at tick 11 after the last support
            // leaves, but stays at tick 10.
            return now - contact.lastSupportTime() > LEAVE_TICKS ? Verdict.LEAVE : Verdict.STAY;
        }
    },
    /**
     * Stays on landing on the deck; leaves when the world stopped the fall; otherwise stays while
     * the rider is over the deck's leave footprint within the vertical margins.
     */
    SUPPORT {
        @Override
        public Verdict afterMove(DeckVehicle deck, AABB localAfter, DeckKinematics.Clip clip,
                                 boolean worldStoppedFall, DeckContact contact, long now) {
            // Landing is checked first, so a landing on the deck wins even when the world also
            // stopped the fall.
            if (clip.landed()) {
                contact.setLastSupportTime(now);
                return Verdict.STAY;
            }
            if (worldStoppedFall) {
                return Verdict.LEAVE;
            }
            AABB footprint = deck.leaveFootprint();
            // The overlap tests are strict, so merely touching an edge of the footprint counts as
            // outside.
            boolean overTheFootprint = localAfter.minX < footprint.maxX && localAfter.maxX > footprint.minX
                    && localAfter.minZ < footprint.maxZ && localAfter.maxZ > footprint.minZ;
            if (!overTheFootprint || localAfter.minY < footprint.minY - STAY_BELOW
                    || localAfter.minY > footprint.maxY + STAY_ABOVE) {
                return Verdict.LEAVE;
            }
            return Verdict.STAY;
        }
    };

    static final double STAY_SIDE = 2.0;
    static final double STAY_ABOVE = 4.0;
    static final double STAY_BELOW = 1.0;
    static final long LEAVE_TICKS = 10;

    /**
     * {@code worldStoppedFall} tells whether the world, rather than the deck, stopped the
     * rider's fall during the move.
     */
    public abstract Verdict afterMove(DeckVehicle deck, AABB localAfter, DeckKinematics.Clip clip,
                                      boolean worldStoppedFall, DeckContact contact, long now);

    public enum Verdict {
        STAY,
        LEAVE
    }
}
