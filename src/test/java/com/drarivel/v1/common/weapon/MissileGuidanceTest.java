package com.drarivel.v1.common.weapon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MissileGuidanceTest {

    @Test
    void closesOnATargetCrossingSideways() {
        MissileGuidance.Spec spec = MissileGuidance.GUIDED_MISSILE;
        MissileGuidance.State missile = new MissileGuidance.State(Vec3.ZERO, new Vec3(0, 0, 40), 0.0);
        Vec3 target = new Vec3(0, 20, 300);
        Vec3 targetVelocity = new Vec3(40, 0, 0);
        double h = MissileGuidance.STEP_SECONDS;
        double nearest = Double.POSITIVE_INFINITY;
        while (missile.age() < spec.lifetimeSeconds() && nearest > spec.fuseRadius()) {
            Vec3 lateral = MissileGuidance.command(spec, missile, target, targetVelocity);
            MissileGuidance.State next = MissileGuidance.step(spec, missile, lateral, h);
            Vec3 targetNext = target.add(targetVelocity.scale(h));
            if (next.age() >= spec.armingSeconds()) {
                nearest = Math.min(nearest, MissileGuidance.closestApproach(
                        missile.position(), next.position(), target, targetNext));
            }
            missile = next;
            target = targetNext;
        }
        // Unguided, the missile would pass far behind a target drifting 40 m/s sideways.
        assertTrue(nearest <= spec.fuseRadius(), "closest approach " + nearest);
    }
}
