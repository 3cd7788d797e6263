package com.drarivel.v1.common.naval;

import com.drarivel.v1.common.deck.VehiclePose;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Where the crew stations are on the <em>hull</em>: hull-local points from the
 * type's layout, turned into world space with the hull's pose, and the check
 * whether someone stands at one.
 */
public final class VesselStations {
    private VesselStations() {
    }

    /** The helm, hull-local, from the type's layout. */
    public static Vec3 helm(VesselType type) {
        // Hull-local station points all come from the type's layout; world positions need the
        // hull's current pose.
        return VesselLayout.of(type).stations().helm();
    }

    /** The helm in world space, given where and how the hull stands. */
    public static Vec3 helmWorld(VesselType type, VehiclePose pose) {
        return pose.toWorld(helm(type));
    }

    /** The chart table, hull-local. */
    public static Vec3 chart(VesselType type) {
        return VesselLayout.of(type).stations().chart();
    }

    /** The chart table in world space, given the hull's pose. */
    public static Vec3 chartWorld(VesselType type, VehiclePose pose) {
        return pose.toWorld(chart(type));
    }

    /** The gunnery seat, hull-local; null for a type without one. */
    public static @Nullable Vec3 gunnery(VesselType type) {
        return VesselLayout.of(type).stations().gunnery();
    }

    public static @Nullable Vec3 gunneryWorld(VesselType type, VehiclePose pose) {
        Vec3 local = gunnery(type);
        return local == null ? null : pose.toWorld(local);
    }

    /** The sonar seat, hull-local; null for a type without one. */
    public static @Nullable Vec3 sonar(VesselType type) {
        return VesselLayout.of(type).stations().sonar();
    }

    public static @Nullable Vec3 sonarWorld(VesselType type, VehiclePose pose) {
        Vec3 local = sonar(type);
        return local == null ? null : pose.toWorld(local);
    }

    /** How close to a station someone must stand to be at it, in blocks. */
    private static final double CAPTURE_RADIUS = VesselLayout.STATION_RADIUS;

    public static boolean atHelm(LargeVesselEntity vessel, Entity who) {
        return within(vessel, who, helm(vessel.type()));
    }

    public static boolean atChart(LargeVesselEntity vessel, Entity who) {
        return within(vessel, who, chart(vessel.type()));
    }

    public static boolean atGunnery(LargeVesselEntity vessel, Entity who) {
        return within(vessel, who, gunnery(vessel.type()));
    }

    public static boolean atSonar(LargeVesselEntity vessel, Entity who) {
        return within(vessel, who, sonar(vessel.type()));
    }

    /**
     * A type with no such station is never "at" it, so takeGunnery and takeSonar refuse on hulls
     * lacking the seat.
     */
    private static boolean within(LargeVesselEntity vessel, Entity who, @Nullable Vec3 local) {
        if (local == null) {
            return false;
        }
        // Uses the deck pose, so the station moves with the hull's roll and pitch as well as its
        // position.
        Vec3 station = vessel.deckPose().toWorld(local);
        // Squared distance avoids the root; this is a sphere of 1.5 blocks, so height counts too.
        return who.position().distanceToSqr(station) <= CAPTURE_RADIUS * CAPTURE_RADIUS;
    }
}
