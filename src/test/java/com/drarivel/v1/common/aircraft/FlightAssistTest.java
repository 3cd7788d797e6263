/*
 * Flies aircraft types through FlightAssist and AircraftType.advance over a flat ground plane. In
 * the air it checks that the assist turns and climbs onto a commanded direction. On the ground it
 * checks that the assist brakes a rolling aircraft to a stop, and that the gear lever holds
 * between two heights. The fly helper repeats the entity's tick order: build a Situation from the
 * current state, steer, then advance one 0.05 s step with the returned controls, reusing one
 * contact array throughout.
 */
package com.drarivel.v1.common.aircraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Ground;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.Wheel;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The flight assist flying an aircraft type through its dynamics, tick by tick, as the entity does. */
class FlightAssistTest {
    /**
     * Every height handed to the assist is measured from this plane.
     */
    private static final double GROUND_Y = 63;
    private static final Ground FLAT = Ground.plane(GROUND_Y);

    /** Runs {@code ticks} entity steps: assist, then one {@link AircraftType#advance}. */
    private static BodyState fly(AircraftType type, BodyState state, FlightAssist.Command command, boolean airborne,
                                 double gearExtension, int ticks) {
        var assist = new FlightAssist(type);
        // Holds one contact per gear wheel, starting with none. Before each steer, the array is
        // read to decide whether any wheel touches the ground.
        var contacts = new Wheel.Contact[type.gear().size()];
        Arrays.fill(contacts, Wheel.Contact.NONE);
        // The second argument is 1 in the air and 0 on the ground. The gear-lever test reads this
        // same value back from bit 0 of the output levers.
        assist.resume(!airborne, airborne ? 1 : 0, 0, command.lever());
        for (int tick = 0; tick < ticks; tick++) {
            boolean touching = Arrays.stream(contacts).anyMatch(Wheel.Contact::touching);
            // The rest height is subtracted, so an aircraft sitting on its gear reads a height
            // near zero rather than its body height.
            double height = state.position().y - GROUND_Y - FlightAssist.restHeight(type);
            var out = assist.steer(new FlightAssist.Situation(state, touching, height, gearExtension, false), command);
            // Time advances 0.05 s per tick, so the 600-tick climb-out covers 30 s of flight.
            state = type.advance(state, out.controls(), gearExtension, FLAT, tick * 0.05, contacts);
        }
        return state;
    }

    @Test
    void aClimbOutTurnsOntoTheAimHeadingAndHoldsIt() {
        // Level at 80 m/s, 500 m up, heading 30 degrees off an aim along +Z and 5 degrees up.
        Quat offHeading = Quat.fromMinecraftAngles(30, 0, 0);
        // A y of 563 is the ground at 63 plus 500 m.
        var start = new BodyState(new Vec3(0, 563, 0), offHeading, offHeading.forward().scale(80), Vec3.ZERO);
        // Lever 0.8 is passed both in the command and, through fly, to resume.
        var command = new FlightAssist.Command(Quat.fromMinecraftAngles(0, -5, 0).forward(), 0.8, false);
        var end = fly(AircraftTypes.STRATOS_900, start, command, true, 0, 600);

        // Index 0 is tested as heading and index 2 as bank, matching the assertion messages.
        double[] angles = end.attitude().toMinecraftAngles();
        assertEquals(0, angles[0], 2, "heading");
        assertEquals(0, angles[2], 3, "bank");
        // The climb angle is the arc-sine of vertical speed over total speed, e.g. 7 m/s up at 80
        // m/s is about 5 degrees.
        double climb = Math.toDegrees(Math.asin(end.velocity().y / end.velocity().length()));
        assertEquals(5, climb, 2, "climb angle");
        double speed = end.velocity().length();
        assertTrue(speed > 60 && speed < 130, "speed " + speed);
    }

    @Test
    void theBrakesStopARollingAircraft() {
        AircraftType type = AircraftTypes.AEGIS_X;
        Quat level = Quat.fromMinecraftAngles(0, 0, 0);
        // Resting on the gear, rolling at 20 m/s along +Z, lever idle.
        double rest = GROUND_Y + FlightAssist.restHeight(type) - 0.1;
        var start = new BodyState(new Vec3(0, rest, 0), level, level.forward().scale(20), Vec3.ZERO);
        var command = new FlightAssist.Command(level.forward(), 0, false);
        // Gear fully extended and on the ground, for 200 ticks (10 s).
        var end = fly(type, start, command, false, 1, 200);

        assertTrue(end.velocity().length() < 0.5, "still rolling at " + end.velocity().length());
        // The aircraft must have rolled more than 20 and less than 120 blocks along +Z before
        // stopping.
        assertTrue(end.position().z > 20 && end.position().z < 120, "rolled " + end.position().z);
        assertEquals(rest, end.position().y, 0.5);
    }

    @Test
    void theGearLeverHoldsBetweenItsTwoHeights() {
        // 40 m up at 80 m/s, between the gear-up and gear-down heights: climbing or sinking, the
        // lever stays where it was.
        Quat level = Quat.fromMinecraftAngles(0, 0, 0);
        var command = new FlightAssist.Command(level.forward(), 0.8, false);
        var assist = new FlightAssist(AircraftTypes.STRATOS_900);
        // For each starting gear setting (0, then 1), climbing and sinking at 5 m/s must both
        // leave bit 0 of the levers unchanged.
        for (int gearUp = 0; gearUp <= 1; gearUp++) {
            assist.resume(false, gearUp, 0, 0.8);
            for (double climb : new double[]{5, -5}) {
                var state = new BodyState(new Vec3(0, GROUND_Y + 40, 0), level, new Vec3(0, climb, 80), Vec3.ZERO);
                // The gear extension 1 - gearUp matches the lever just resumed: down when the
                // lever is 0, up when it is 1.
                var out = assist.steer(new FlightAssist.Situation(state, false, 40, 1 - gearUp, false), command);
                assertEquals(gearUp, out.levers() & 1, "climbing at " + climb);
            }
        }
    }
}
