package com.drarivel.v1.common.weapon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MissileGuidanceTest {

    @Test
    void closesOnATargetCrossingSideways() {
        // Launched at 40 along z toward a target 300 ahead and 20 up, which drifts 40 per second
        // along x.
        double nearest = nearest(new Vec3(0, 0, 40), new Vec3(0, 20, 300), new Vec3(40, 0, 0));
        // Unguided, the missile would pass far behind a target drifting 40 m/s sideways.
        assertTrue(nearest <= MissileGuidance.GUIDED_MISSILE.fuseRadius(), "closest approach " + nearest);
    }

    @Test
    void turnsOverFromAVerticalLaunchWhileTheRangeOpens() {
        // Straight up at a hull 150 blocks off: the range opens until the missile has turned.
        double nearest = nearest(new Vec3(0, 40, 0), new Vec3(150, 0, 0), Vec3.ZERO);
        assertTrue(nearest <= MissileGuidance.GUIDED_MISSILE.fuseRadius(), "closest approach " + nearest);
    }

    /** The closest the armed missile, launched from the origin, comes to the target in its lifetime. */
    private static double nearest(Vec3 launchVelocity, Vec3 target, Vec3 targetVelocity) {
        MissileGuidance.Spec spec = MissileGuidance.GUIDED_MISSILE;
        MissileGuidance.State missile = new MissileGuidance.State(Vec3.ZERO, launchVelocity, 0.0);
        // Missile and target are advanced with the same step, so positions stay in time with each
        // other.
        double h = MissileGuidance.STEP_SECONDS;
        double nearest = Double.POSITIVE_INFINITY;
        // Stops at the end of the missile's lifetime, or as soon as it comes inside the fuse
        // radius.
        while (missile.age() < spec.lifetimeSeconds() && nearest > spec.fuseRadius()) {
            Vec3 lateral = MissileGuidance.command(spec, missile, target, targetVelocity);
            MissileGuidance.State next = MissileGuidance.step(spec, missile, lateral, h);
            Vec3 targetNext = target.add(targetVelocity.scale(h));
            // Only armed steps count; each step is measured along the whole segment, so a pass
            // between samples is not missed.
            if (next.age() >= spec.armingSeconds()) {
                nearest = Math.min(nearest, MissileGuidance.closestApproach(
                        missile.position(), next.position(), target, targetNext));
            }
            missile = next;
            target = targetNext;
        }
        return nearest;
    }
}
