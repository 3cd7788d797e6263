package com.drarivel.v1.common.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Projects collision probes out of the solid and cancels their approach velocity.
 *
 * <p>Each probe is swept from its position before the step to its position after
 * it. Probes whose sweep crosses the solid are pushed back out along the surface
 * normal, and their velocity is then corrected with a Gauss-Seidel solve of
 * normal and Coulomb friction impulses. The normal impulse is clamped
 * non-negative, so contacts only ever push.
 */
public final class HullStrikes {

    /** How far above a touched surface the body is left. */
    public static final double SKIN = 1.0e-3;

    /** Coulomb coefficient at a strike. */
    public static final double FRICTION = 0.5;

    /** Gauss-Seidel sweeps over the contacts. */
    public static final int ITERATIONS = 10;

    private HullStrikes() {
    }

    /**
     * One struck probe.
     *
     * @param probe    its index in the probe list
     * @param point    where the surface meets it
     * @param normal   out of the surface
     * @param speed    approach speed along the normal before the impulses are applied
     */
    public record Strike(int probe, Vec3 point, Vec3 normal, double speed) {
    }

    /**
     * Strike speeds in strikes are measured after the position push-out and before any impulse.
     */
    public record Result(
            /** The post-step state, moved out of the solid and corrected in velocity. */
            BodyState state,
            List<Strike> strikes) {

        /** The largest approach speed among the strikes. */
        public double fastest() {
            // Starts at 0, so with no strikes this returns 0.
            double best = 0.0;
            for (Strike strike : strikes) {
                best = Math.max(best, strike.speed());
            }
            return best;
        }
    }

    /**
     * Projects {@code after} out of {@code solid} and cancels the approach velocity
     * of every probe whose sweep from {@code before} crossed it.
     */
    public static Result resolve(BodyState before, BodyState after,
                                 MassProperties mass, List<Vec3> probes, Solid solid) {
        // One clip per probe, to find the contacts.
        List<Strike> struck = null;
        // Sweeps use the same body point at the old and new state, so rotation during the step is
        // part of the sweep.
        for (int i = 0; i < probes.size(); i++) {
            Vec3 probe = probes.get(i);
            Solid.Hit hit = solid.clip(before.toWorld(probe), after.toWorld(probe));
            if (hit != null) {
                if (struck == null) {
                    struck = new ArrayList<>(4);
                }
                struck.add(new Strike(i, hit.point(), hit.normal(), 0.0));
            }
        }
        // Common case with no contact returns the post-step state unchanged and allocates nothing.
        if (struck == null) {
            return new Result(after, List.of());
        }

        // Push the body out along each contact's own normal, by however deep that
        // probe still is after the previous corrections, plus the skin.
        BodyState state = after;
        // Sequential: each depth is measured against the state already pushed by earlier strikes,
        // so overlapping contacts do not double-push.
        for (Strike strike : struck) {
            Vec3 normal = strike.normal();
            double depth = strike.point().subtract(state.toWorld(probes.get(strike.probe())))
                    .dot(normal) + SKIN;
            // A probe already clear by more than the skin is left alone; pushing only translates,
            // never rotates.
            if (depth > 0.0) {
                state = new BodyState(state.position().add(normal.scale(depth)),
                        state.attitude(), state.velocity(), state.angularVelocity());
            }
        }
        int struckCount = struck.size();

        // The solve works in body frame since inverseInertia is a body-frame tensor, so normals
        // are rotated in.
        Quat q = state.attitude();
        Vec3[] lever = new Vec3[struckCount];
        Vec3[] normal = new Vec3[struckCount];
        double[] effectiveMass = new double[struckCount];
        List<Strike> report = new ArrayList<>(struckCount);
        for (int i = 0; i < struckCount; i++) {
            Strike strike = struck.get(i);
            lever[i] = probes.get(strike.probe());
            normal[i] = q.inverseRotate(strike.normal());
            // Depends only on geometry and mass, so it is computed once and reused across all
            // iterations.
            effectiveMass[i] = 1.0 / inverseEffectiveMass(mass, lever[i], normal[i]);
            double into = state.pointVelocityInBody(lever[i]).dot(normal[i]);
            // Only approaching speed is reported; a separating probe reports 0.
            report.add(new Strike(strike.probe(), strike.point(), strike.normal(), Math.max(0.0, -into)));
        }

        Vec3 v = state.velocityInBody();
        Vec3 w = state.angularVelocity();
        // Impulses are accumulated per contact so a later sweep can take back an earlier excessive
        // push.
        double[] normalImpulse = new double[struckCount];
        Vec3[] frictionImpulse = new Vec3[struckCount];
        Arrays.fill(frictionImpulse, Vec3.ZERO);

        for (int iter = 0; iter < ITERATIONS; iter++) {
            for (int i = 0; i < struckCount; i++) {
                Vec3 r = lever[i];
                Vec3 n = normal[i];

                double into = v.add(w.cross(r)).dot(n);
                // Clamping the accumulated total, not the increment, lets the impulse shrink but
                // never become pulling.
                double updated = Math.max(0.0, normalImpulse[i] - into * effectiveMass[i]);
                double delta = updated - normalImpulse[i];
                normalImpulse[i] = updated;
                // A zero change leaves velocities untouched and skips the matrix product.
                if (delta != 0.0) {
                    Vec3 impulse = n.scale(delta);
                    v = v.add(impulse.scale(1.0 / mass.mass()));
                    w = w.add(mass.inverseInertia().times(r.cross(impulse)));
                }

                // Tangential impulse against the sliding velocity, limited to a
                // disc of radius FRICTION times the normal impulse so far.
                Vec3 sliding = v.add(w.cross(r));
                sliding = sliding.subtract(n.scale(sliding.dot(n)));
                double speed = sliding.length();
                // Negated form also skips NaN; with no sliding there is no direction to oppose.
                if (!(speed > 1.0e-9)) {
                    continue;
                }
                Vec3 direction = sliding.scale(1.0 / speed);
                Vec3 friction = frictionImpulse[i].subtract(
                        direction.scale(speed / inverseEffectiveMass(mass, r, direction)));
                // Uses the current normal impulse, so friction limits tighten or loosen as the
                // normal solve converges.
                double limit = FRICTION * normalImpulse[i];
                double length = friction.length();
                if (length > limit) {
                    // A zero limit with a tiny length drops friction entirely instead of dividing
                    // by near zero.
                    friction = length > 1.0e-12 ? friction.scale(limit / length) : Vec3.ZERO;
                }
                Vec3 delta2 = friction.subtract(frictionImpulse[i]);
                frictionImpulse[i] = friction;
                v = v.add(delta2.scale(1.0 / mass.mass()));
                w = w.add(mass.inverseInertia().times(r.cross(delta2)));
            }
        }

        // Linear velocity goes back to world frame; angular velocity stays in body frame as
        // BodyState expects.
        return new Result(new BodyState(state.position(), q, q.rotate(v), w),
                List.copyOf(report));
    }

    /** {@code 1/m + u . (I^-1 (r x u)) x r}. Shared by both rows at a probe. */
    static double inverseEffectiveMass(MassProperties mass, Vec3 r, Vec3 u) {
        // Effective inverse mass along u for a push at r: the linear term plus the rotational
        // response projected back onto u.
        return 1.0 / mass.mass() + u.dot(mass.inverseInertia().times(r.cross(u)).cross(r));
    }
}
