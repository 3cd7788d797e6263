package com.drarivel.v1.common.deck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.deck.DeckMotionRule.Verdict;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DeckMotionRuleTest {
    /** A 20 by 20 deck slab whose top is at y = 1. */
    private static final DeckShape DECK = DeckShape.of(List.of(new AABB(-10, 0, -10, 10, 1, 10)));
    private static final Vec3 STANDING = new Vec3(0, 1, 0);

    @Test
    void acceptsAStepAlongTheDeck() {
        // A step of about 0.36 blocks that ends on the deck's top.
        assertEquals(Verdict.ACCEPT, DeckMotionRule.judge(DECK, STANDING, new Vec3(0.3, 1, 0.2), 0.6, 1.8));
    }

    @Test
    void refusesAJumpAcrossTheDeck() {
        // 10.5 blocks in one move: over the 10-block limit although both ends stand on the deck.
        assertEquals(Verdict.TOO_FAR, DeckMotionRule.judge(DECK, new Vec3(-5, 1, 0), new Vec3(5.5, 1, 0), 0.6, 1.8));
    }

    @Test
    void refusesSinkingIntoTheDeckUnlessTheCheckIsSkipped() {
        // Feet at y = 0.5 are halfway into a slab whose top is at 1.
        Vec3 sunk = new Vec3(0, 0.5, 0);
        assertEquals(Verdict.INTO_DECK, DeckMotionRule.judge(DECK, STANDING, sunk, 0.6, 1.8));
        // The trailing false skips the into-deck check, so the same move is accepted.
        assertEquals(Verdict.ACCEPT, DeckMotionRule.judge(DECK, STANDING, sunk, 0.6, 1.8, false));
    }
}
