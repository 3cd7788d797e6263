package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.aircraft.WorldGround;
import com.drarivel.v1.common.physics.Ground;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The world's ground combined with the surfaces of nearby decks in their poses at a given time.
 * Casts return the nearest hit of either, with the deck point's velocity for deck hits.
 */
public final class DeckGround implements Ground {
    /** Seconds per game tick. */
    static final double TICK_SECONDS = 0.05;
    /** Time step of the central difference used for surface velocities. */
    static final double VELOCITY_STEP = 0.001;
    /** Horizontal reach of the search for nearby surfaces. */
    static final double SEARCH_SIDE = 4.0;
    /** Vertical reach, up and down, of the search for nearby surfaces. */
    static final double SEARCH_UP_DOWN = 8.0;

    /** A deck surface that can be queried at a given time. */
    public interface Surface {
        VehiclePose surfacePoseAt(double time);
        DeckShape surfaceShape();

        /** Inactive surfaces are left out of the ground. */
        default boolean surfaceActive() {
            return true;
        }
    }

    private final Ground world;
    private final List<Surface> surfaces;
    private final double time;

    DeckGround(Ground world, List<Surface> surfaces, double time) {
        this.world = world;
        // The list is copied, so later changes to the caller's list do not affect this ground.
        this.surfaces = List.copyOf(surfaces);
        this.time = time;
    }

    /** The time in seconds at the end of the given game tick. */
    public static double endOfTickSeconds(long tickCount) {
        // Tick 0 ends at 0.05 s. around() uses gameTime * 0.05 instead, which is the start of the
        // tick.
        return (tickCount + 1) * TICK_SECONDS;
    }

    /** The ground around {@code self}: the world alone when no deck surface is near. */
    public static Ground around(Level level, Entity self) {
        Ground world = new WorldGround(level);
        List<Surface> surfaces = surfacesNear(level, self);
        return surfaces.isEmpty() ? world : new DeckGround(world, surfaces, level.getGameTime() * TICK_SECONDS);
    }

    static List<Surface> surfacesNear(Level level, Entity self) {
        // Most calls find no nearby deck, so that case allocates no list.
        List<Surface> found = List.of();
        AABB near = null;
        for (var vehicle : DeckRegistry.vehicles(level)) {
            if (vehicle == self || vehicle.isRemoved() || !(vehicle instanceof Surface surface)
                    || !surface.surfaceActive()) {
                continue;
            }
            // The search box is built lazily, only once a candidate surface has been found.
            if (near == null) {
                near = self.getBoundingBox().inflate(SEARCH_SIDE, SEARCH_UP_DOWN, SEARCH_SIDE);
            }
            if (DeckRegistry.worldBounds(vehicle).intersects(near)) {
                // List.of() is immutable, so a mutable list must replace it before the first add.
                if (found.isEmpty()) {
                    found = new ArrayList<>(2);
                }
                found.add(surface);
            }
        }
        return found;
    }

    @Override
    public Ground at(double dt) {
        // Exact equality is enough here: it only avoids a new object when the same time is asked
        // again.
        return dt == time ? this : new DeckGround(world.at(dt), surfaces, dt);
    }

    @Override
    public Ground.@Nullable Hit cast(Vec3 start, Vec3 direction, double maxDist) {
        Ground.Hit best = world.cast(start, direction, maxDist);
        Vec3 end = start.add(direction.scale(maxDist));
        for (Surface surface : surfaces) {
            VehiclePose pose = surface.surfacePoseAt(time);
            // The ray is clipped in the surface's local frame, so only its end points need
            // transforming.
            BlockHitResult hit = surface.surfaceShape().clip(pose.toLocal(start), pose.toLocal(end));
            if (hit == null) {
                continue;
            }
            Vec3 local = hit.getLocation();
            // A ray that starts inside the surface reports distance 0, so it beats any world hit.
            double distance = hit.isInside() ? 0.0 : pose.toWorld(local).distanceTo(start);
            // On a tie the earlier hit is kept, and the world hit comes first.
            if (best != null && best.distance() <= distance) {
                continue;
            }
            best = new Ground.Hit(
                    distance,
                    pose.directionToWorld(hit.getDirection().getUnitVec3()),
                    pointVelocity(surface, local, time)
            );
        }
        return best;
    }

    /** The surface's velocity at a local point, by central difference of its poses. */
    static Vec3 pointVelocity(Surface surface, Vec3 localPoint, double time) {
        Vec3 after = surface.surfacePoseAt(time + VELOCITY_STEP).toWorld(localPoint);
        Vec3 before = surface.surfacePoseAt(time - VELOCITY_STEP).toWorld(localPoint);
        // The difference is taken over ±0.001 s, giving velocity in blocks per second rather than
        // per tick.
        return after.subtract(before).scale(1.0 / (2.0 * VELOCITY_STEP));
    }
}
