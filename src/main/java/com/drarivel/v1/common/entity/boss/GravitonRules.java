package com.drarivel.v1.common.entity.boss;

import net.minecraft.world.phys.Vec3;

/**
 * The black hole's pull and crush rules, kept apart from the entity.
 */
public final class GravitonRules {

  /** Distance beyond which nothing is pulled. */
  public static final double PULL_RADIUS = 10;

  /** Pull strength at the centre. */
  public static final double PULL_AT_CENTRE = 0.16; // blocks/tick

  /** Cap on the speed of a pulled entity. */
  public static final double MAX_SPEED = 0.9;

  /** Distance from the centre within which living entities are crushed. */
  public static final double CRUSH_RADIUS = 2;

  public static final float CRUSH_DAMAGE = 6;
  public static final int CRUSH_PERIOD = 10;

  private GravitonRules() {}

  /** Pull at the given distance from the centre: linear falloff to zero at {@link #PULL_RADIUS}. */
  public static double pull(double distance) {
    // Example: at distance 5 the pull is 0.16 × 0.5 = 0.08; at 10 or more it is 0.
    return distance >= PULL_RADIUS ? 0
        : PULL_AT_CENTRE * (1 - distance / PULL_RADIUS);
  }

  /** One tick of the pull: add the central force, then hold the cap. */
  public static Vec3 pulled(Vec3 centre, Vec3 at, Vec3 velocity) {
    Vec3 to = centre.subtract(at);
    double d = to.length();
    // Near-zero distance is skipped to avoid dividing by d; out of range the velocity is left
    // unchanged.
    if (d < 1.0e-6 || d >= PULL_RADIUS) return velocity;
    // to / d is the unit direction, scaled by the pull at that distance.
    Vec3 next = velocity.add(to.scale(pull(d) / d));
    double speed = next.length();
    // Scales the whole vector, keeping its direction while capping its speed at 0.9.
    return speed > MAX_SPEED ? next.scale(MAX_SPEED / speed) : next;
  }

  public static boolean crushes(double distance) {
    // Inclusive: an entity exactly 2 blocks away is crushed.
    return distance <= CRUSH_RADIUS;
  }
}
