package com.drarivel.v1.common.weapon;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A craft the weapon layer can aim at and damage. Every point below is in world
 * coordinates.
 */
public interface WeaponPlatform {

    /** Aim point in world coordinates, for the gunner's reticle. */
    Vec3 aimPoint();

    /** Linear velocity of the craft. */
    Vec3 platformVelocity();

    /** World-space sample points of the hull. */
    List<Vec3> hullPoints();

    /** Apply weapon damage to the craft. */
    void takeWeaponDamage(double amount);

    /**
     * Where the segment from {@code from} to {@code to} first enters the hull, or null when
     * it misses.
     */
    @Nullable
    Vec3 shellStrike(Vec3 from, Vec3 to);

    /** Distance from {@code point} to the hull for a burst; zero or less inside it. */
    double burstDistance(Vec3 point);
}
