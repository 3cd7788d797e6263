/*
 * Drives RadarLock.tick by hand, one call per tick, through its three phases. Search picks the
 * in-cone, in-range contact closest to boresight. Track counts consecutive sighted ticks until the
 * dwell locks. A lock outlives blind ticks up to the grace allowance, then falls back to search.
 * Each returned state is fed into the next call, so the order of the calls is what is being
 * tested.
 */
package com.drarivel.v1.common.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.common.weapon.RadarLock.Contact;
import com.drarivel.v1.common.weapon.RadarLock.Phase;
import com.drarivel.v1.common.weapon.RadarLock.State;

import java.util.List;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RadarLockTest {
    /** 30-degree half cone, 100 blocks, 3 ticks of dwell, 2 of grace. */
    private static final RadarLock.Spec SPEC = new RadarLock.Spec(Math.toRadians(30), 100, 3, 2);
    private static final List<Contact> NONE = List.of();

    @Test
    void searchTracksTheInConeContactNearestBoresight() {
        Vec3 forward = new Vec3(0, 0, 1);
        // Contact 1 sits about 21.8 degrees off the nose (atan of 20/50), contact 2 about 5.7,
        // contact 3 about 38.7 and contact 4 dead ahead at 150 blocks.
        List<Contact> seen = List.of(
                new Contact(1, RadarLock.offBoresight(SPEC, Vec3.ZERO, forward, new Vec3(20, 0, 50))),
                new Contact(2, RadarLock.offBoresight(SPEC, Vec3.ZERO, forward, new Vec3(5, 0, 50))),
                new Contact(3, RadarLock.offBoresight(SPEC, Vec3.ZERO, forward, new Vec3(40, 0, 50))),
                new Contact(4, RadarLock.offBoresight(SPEC, Vec3.ZERO, forward, new Vec3(0, 0, 150))));
        // 3 is outside the cone and 4 beyond range, dead ahead though it is.
        assertEquals(new State(Phase.TRACK, 2, 1, 0), RadarLock.tick(SPEC, State.SEARCH, false, seen));
        // Only the two disqualified contacts remain, so search finds nothing to track.
        assertEquals(State.SEARCH, RadarLock.tick(SPEC, State.SEARCH, false, seen.subList(2, 4)));
    }

    @Test
    void locksWhenTheDwellIsReachedAndABlindTickRestartsIt() {
        State state = new State(Phase.TRACK, 5, 1, 0);
        state = RadarLock.tick(SPEC, state, true, NONE);
        assertEquals(Phase.TRACK, state.phase());
        // The blind tick in the middle restarts the count, so the next sighting starts again at 1
        // instead of reaching 3.
        state = RadarLock.tick(SPEC, RadarLock.tick(SPEC, state, false, NONE), true, NONE);
        assertEquals(new State(Phase.TRACK, 5, 1, 0), state);
        state = RadarLock.tick(SPEC, RadarLock.tick(SPEC, state, true, NONE), true, NONE);
        // Two more sighted ticks take the count from 1 to 3, the dwell, and the phase becomes
        // LOCKED.
        assertEquals(new State(Phase.LOCKED, 5, 3, 0), state);
    }

    @Test
    void lockRidesOutTheGraceWindowThenDropsToSearch() {
        State state = new State(Phase.LOCKED, 5, 40, 0);
        state = RadarLock.tick(SPEC, RadarLock.tick(SPEC, state, false, NONE), false, NONE);
        assertEquals(Phase.LOCKED, state.phase());
        // Sight regained inside the window resets it, so two more blind ticks are survived again.
        state = RadarLock.tick(SPEC, state, true, NONE);
        state = RadarLock.tick(SPEC, RadarLock.tick(SPEC, state, false, NONE), false, NONE);
        assertEquals(new State(Phase.LOCKED, 5, 0, 2), state);
        // A third blind tick goes past the grace of 2 and returns the bare search state.
        assertEquals(State.SEARCH, RadarLock.tick(SPEC, state, false, NONE));
    }
}
