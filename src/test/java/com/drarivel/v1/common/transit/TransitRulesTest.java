package com.drarivel.v1.common.transit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.transit.TransitDispatch.Calls;
import com.drarivel.v1.common.transit.TransitDispatch.Heading;
import org.junit.jupiter.api.Test;

class TransitRulesTest {
    @Test
    void dispatchFinishesItsSweepBeforeTurning() {
        // Car call at 5, hall-up at 2, hall-down at 7, in an 8-floor shaft.
        Calls calls = Calls.NONE.withCar(5).withHall(2, true).withHall(7, false);
        // Going up from 3: the car call at 5 first, then the hall-down at 7 where the sweep turns.
        assertEquals(5, TransitDispatch.nextStop(3, Heading.UP, calls, 8));
        calls = TransitDispatch.cleared(calls, 5, Heading.UP, 8);
        assertEquals(7, TransitDispatch.nextStop(5, Heading.UP, calls, 8));
        calls = TransitDispatch.cleared(calls, 7, Heading.UP, 8);
        assertEquals(2, TransitDispatch.nextStop(7, Heading.UP, calls, 8));
        // Clearing 2 heading down also clears the hall call made there going up.
        calls = TransitDispatch.cleared(calls, 2, Heading.DOWN, 8);
        assertFalse(calls.any());

        // From rest the nearest call wins, ties going up; floors above the shaft are dropped.
        assertEquals(7, TransitDispatch.nextStop(5, Heading.IDLE, Calls.NONE.withCar(3).withCar(7), 8));
        // 9 lies beyond the 8 floors, so no call is left and the answer is 0.
        assertEquals(0, TransitDispatch.nextStop(2, Heading.IDLE, Calls.NONE.withCar(9), 8));
    }

    @Test
    void travelProfileRampsCruisesAndStops() {
        TravelProfile.Trip longTrip = TravelProfile.ELEVATOR.plan(40.0);
        // Ramps of 20 ticks to 0.8 cover 8 each, and the remaining 24 at 0.8 take 30: 20 + 30 + 20
        // = 70.
        assertEquals(70, longTrip.totalTicks());
        assertEquals(0.8, longTrip.velocityAt(35.0), 1.0e-12);
        assertEquals(8.0, longTrip.positionAt(20.0), 1.0e-9);
        assertEquals(40.0, longTrip.positionAt(70.0), 1.0e-12);
        assertTrue(longTrip.velocityAt(5.0) < longTrip.velocityAt(15.0));

        // Too short to reach cruise: it peaks lower and never cruises.
        TravelProfile.Trip shortTrip = TravelProfile.ELEVATOR.plan(8.0);
        // The ramps keep 20 ticks but peak at 0.4: averaging 0.2, they reach the midpoint 4 at
        // tick 20.
        assertEquals(0.4, shortTrip.velocityAt(20.0), 1.0e-12);
        assertEquals(4.0, shortTrip.positionAt(20.0), 1.0e-9);
        // A negative distance plans no movement.
        assertEquals(0.0, TravelProfile.CARGO.plan(-3.0).positionAt(5.0));
    }
}
