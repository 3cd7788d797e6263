package com.drarivel.v1.common.deck;

import com.drarivel.v1.common.physics.Quat;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Collision of a rider's movement against a deck shape in the deck's local frame.
 */
public final class DeckKinematics {
    /** Tolerance for treating requested and clipped horizontal movement as equal. */
    static final double EQUAL = 1.0e-5f;

    private DeckKinematics() {
    }

    /**
     * One deck's response to a movement: the clipped movement in world space, the requested and
     * clipped movement in local space, and which axes collided.
     */
    public record Clip(Vec3 worldMovement, Vec3 localRequested, Vec3 localResult,
                       boolean xCollision, boolean zCollision, boolean verticalCollision,
                       boolean landed) {
        public boolean horizontalCollision() {
            return xCollision || zCollision;
        }
    }

    /** The rider's box in the deck's local frame. */
    public static AABB localBox(VehiclePose pose, Vec3 worldFeet, double w, double h) {
        Vec3 f = pose.toLocal(worldFeet);
        double half = w / 2;
        // The box is built around the local feet without rotating it, so it stays axis-aligned in
        // the deck's frame whatever the deck's attitude.
        return new AABB(f.x - half, f.y, f.z - half, f.x + half, f.y + h, f.z + half);
    }

    /**
     * A world movement in the deck's frame for a boarded rider: the horizontal part is rotated
     * into the local frame, the vertical part is kept as is.
     */
    public static Vec3 boardedToLocal(VehiclePose pose, Vec3 worldMovement) {
        Vec3 horizontal = pose.horizontalToLocal(worldMovement);
        return new Vec3(horizontal.x, worldMovement.y, horizontal.z);
    }

    /**
     * {@link DeckShape#collide} for one rider: the movement is taken into the deck's frame,
     * clipped, and returned in world space. Null for a rider that isn't boarded when the deck
     * can't be reached or doesn't change the movement.
     */
    public static @Nullable Clip collide(VehiclePose pose, DeckShape deck, Vec3 worldFeet, double w, double h,
                                         Vec3 worldMovement, boolean boarding, double maxUpStep, boolean onGround) {
        AABB box = localBox(pose, worldFeet, w, h);
        Vec3 requested = boarding ? boardedToLocal(pose, worldMovement) : pose.directionToLocal(worldMovement);
        // Skip decks the swept box can't reach.
        if (!boarding && !box.expandTowards(requested).inflate(1.0e-7).intersects(deck.bounds())) {
            return null;
        }
        Vec3 clipped;
        // Walking on the ground: resolve the horizontal movement first, then the vertical.
        if (!boarding && onGround && requested.y < 0 && (requested.x != 0 || requested.z != 0)) {
            Vec3 horizontal = deck.collide(box, new Vec3(requested.x, 0, requested.z), maxUpStep, true);
            Vec3 vertical = deck.collide(box.move(horizontal), new Vec3(0, requested.y, 0), maxUpStep, true);
            clipped = new Vec3(horizontal.x, vertical.y, horizontal.z);
        } else {
            clipped = deck.collide(box, requested, maxUpStep, onGround);
        }
        boolean x = !equal(requested.x, clipped.x);
        boolean z = !equal(requested.z, clipped.z);
        // Vertical change is tested exactly, whereas horizontal change gets the EQUAL tolerance.
        boolean y = requested.y != clipped.y;
        // Boarded riders always get a result, even without a collision.
        if (!boarding && !x && !y && !z) {
            return null;
        }
        // A rider has landed only when the vertical move was clipped and was downward.
        return new Clip(pose.directionToWorld(clipped), requested, clipped, x, z, y, y && requested.y < 0);
    }

    /**
     * Removes the horizontal velocity along the deck-local axes that collided, keeping the
     * vertical velocity.
     */
    public static Vec3 removeWallVelocity(VehiclePose pose, Vec3 worldMovement, boolean xCollision, boolean zCollision) {
        // Only the heading is used, so deck pitch or roll does not leak vertical velocity into the
        // horizontal part.
        Quat heading = pose.headingOnly();
        Vec3 local = heading.inverseRotate(new Vec3(worldMovement.x, 0, worldMovement.z));
        Vec3 kept = heading.rotate(new Vec3(xCollision ? 0 : local.x, 0, zCollision ? 0 : local.z));
        return new Vec3(kept.x, worldMovement.y, kept.z);
    }

    static boolean equal(double a, double b) {
        return Math.abs(b - a) < EQUAL;
    }
}
