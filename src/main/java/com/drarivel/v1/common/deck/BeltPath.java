package com.drarivel.v1.common.deck;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A belt's geometry along its exposed path, in deck-local coordinates.
 */
public interface BeltPath {
    /** Arc length of the exposed region. */
    double exitLength();

    /** Fixed tread pitch. */
    double pitch();

    /** Tread position at arc length {@code s}. */
    Vec3 point(double s);

    /** A tread's collision box at arc length {@code s}. */
    AABB treadBox(double s);

    /** The region exposed treads are cropped to. */
    AABB exposedFootprint();
}
