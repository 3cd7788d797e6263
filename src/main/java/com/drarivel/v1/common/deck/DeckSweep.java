package com.drarivel.v1.common.deck;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Deals with bodies a moving deck runs into: bodies caught inside the deck's collision volume are lifted onto it
 * and boarded, or pushed out of it when no lift is possible ({@link #sweep}); {@link #obstruction} finds the first
 * body blocking the deck's vertical travel.
 */
public final class DeckSweep {
    /** Margin added to the net translation when searching for a riding lift. */
    public static final double LIFT_MARGIN = 0.1;

    /** Minimum lift onto a moving belt; {@link #beltMaxLift} never returns less. */
    public static final double BELT_MIN_LIFT = 0.3;

    /** How close a body's bottom must be to the deck's top to ride it rather than stand below it. */
    static final double RIDE_EPSILON = 0.1;

    /** How far around a drifting deck the sweep looks for bodies to lift. */
    private static final double CANDIDATE_REACH = 0.5;

    public enum Policy {
        /** The sweep does nothing. */
        NONE,
        /** Bodies in the deck's way are lifted onto it, or cleared. */
        LIFT_AND_BOARD,
        /** {@link #LIFT_AND_BOARD}, and the deck stops short of a body it couldn't clear. */
        LIFT_BOARD_AND_STOP
    }

    private DeckSweep() {}

    /**
     * Lift and board any body intersecting the deck, allowing as much lift as the deck travelled plus
     * {@link #LIFT_MARGIN}.
     *
     * @param before the deck's pose at the previous tick
     * @param after  the deck's pose now
     */
    public static void sweep(Entity deckEntity, DeckVehicle deck, VehiclePose before, VehiclePose after) {
        // The default lift allowance is the straight-line distance the origin moved plus the
        // margin; a deck moving 0.4 blocks in a tick allows 0.5 of lift.
        sweep(deckEntity, deck, before, after,
                after.origin().distanceTo(before.origin()) + LIFT_MARGIN);
    }

    /**
     * Lift and board any body intersecting the deck, by at most {@code maxLift}. A body the lift can't free is
     * pushed out of the deck instead. Players, passengers, other decks and bodies already boarded on this deck
     * are left alone.
     *
     * @param maxLift the most lift to consider
     */
    public static void sweep(Entity deckEntity, DeckVehicle deck, VehiclePose before, VehiclePose after,
            double maxLift) {
        Level level = deckEntity.level();
        // Client copies return early, so the sweep moves and boards bodies only on the server.
        if (level.isClientSide()) {
            return; // the server is authoritative
        }
        DeckShape shape = deck.deckShape();
        AABB reach = DeckRegistry.worldBounds(after, shape).inflate(CANDIDATE_REACH);
        // Players, passengers, other decks and bodies already boarded here are never lifted or
        // pushed; a passenger follows whatever its root vehicle does.
        List<Entity> candidates = level.getEntities((Entity) null, reach, candidate -> candidate != deckEntity
                && !candidate.isSpectator() && !(candidate instanceof DeckVehicle)
                && !candidate.isPassenger() && !(candidate instanceof ServerPlayer)
                && !boardedOn(candidate, deckEntity));
        for (Entity body : candidates) {
            AABB local = DeckKinematics.localBox(after, body.position(),
                    body.getBbWidth(), body.getBbHeight());
            // Only bodies whose volume actually meets the deck's.
            if (!shape.intersects(local.deflate(DeckShape.TOUCH))) {
                continue;
            }
            // Lifting is tried first; pushing out is the fallback only when the lift fails or
            // would exceed maxLift.
            if (liftAndBoard(body, deckEntity, deck, after, maxLift)) {
                continue;
            }
            // The push is computed in deck-local space and turned into a world direction before it
            // is applied, since the body's position is in world space.
            Vec3 push = shape.depenetration(local, 0.0);
            if (push.lengthSqr() > 0.0) {
                body.setPos(body.position().add(after.directionToWorld(push)));
            }
        }
    }

    /**
     * Lift {@code body} out of the deck if the lift is available, then board it to the deck at wherever it lands.
     *
     * @return false if the deck isn't in the body's way, or the lift is unavailable (a solid above, or
     *         {@code maxLift} too small) - the caller decides the fallback
     */
    public static boolean liftAndBoard(Entity body, Entity deckEntity, DeckVehicle deck, VehiclePose pose,
            double maxLift) {
        AABB local = DeckKinematics.localBox(pose, body.position(),
                body.getBbWidth(), body.getBbHeight());
        // This repeats the sweep's intersection test because the method is public and may be
        // called without the sweep.
        if (!deck.deckShape().intersects(local.deflate(DeckShape.TOUCH))) {
            return false;
        }
        Optional<Vec3> lifted = lift(deck.deckShape(), local, maxLift);
        if (lifted.isEmpty()) {
            return false;
        }
        body.setPos(body.position().add(pose.directionToWorld(lifted.get())));
        // Only belt decks report a supporting tread; any other deck boards with tread -1.
        int tread = deck instanceof BeltDeck belt
                ? belt.supportingTread(local.move(lifted.get()))
                : DeckContact.NO_TREAD;
        // The tread is looked up on the lifted box, not the original one, so the body boards on
        // the tread it now stands on.
        DeckRegistry.board(body, deckEntity, BeltDeck.riderPose(deck, tread), tread, body.level().getGameTime(),
                false);
        return true;
    }

    /**
     * The lift limit for a belt moving at {@code speed}: the speed plus {@link #LIFT_MARGIN}, but at least
     * {@link #BELT_MIN_LIFT}.
     */
    public static double beltMaxLift(double speed) {
        // The absolute value lets a belt running backwards get the same limit; speed 0.5 gives
        // 0.6, speed 0.1 gives the 0.3 floor.
        return Math.max(BELT_MIN_LIFT, Math.abs(speed) + LIFT_MARGIN);
    }

    /**
     * The first body in the volume the deck sweeps through vertically between {@code before} and {@code after}
     * that doesn't ride the deck.
     *
     * @return the body the deck is blocked by, or {@code null} if there is none or the deck didn't move vertically
     */
    public static @Nullable Entity obstruction(Level level, Entity deckEntity, DeckVehicle deck,
            VehiclePose before, VehiclePose after) {
        // The travel is rotated into the before pose's frame, so dy is motion along the deck's own
        // up axis, not world Y.
        Vec3 travelLocal = before.directionToLocal(after.origin().subtract(before.origin()));
        double dy = travelLocal.y;
        // Only vertical travel is checked; a purely horizontal move never reports a blocker.
        if (dy == 0.0) {
            return null;
        }
        AABB swept = sweptExterior(deck.deckShape().bounds(), dy);
        AABB sweptWorld = DeckRegistry.worldBounds(before, swept);
        // Bodies are checked before other decks, so an ordinary body is returned ahead of a deck
        // that also blocks.
        for (Entity body : level.getEntities((Entity) null, sweptWorld,
                candidate -> candidate != deckEntity && !candidate.isSpectator()
                        && !(candidate instanceof DeckVehicle))) {
            AABB local = DeckKinematics.localBox(before, body.position(),
                    body.getBbWidth(), body.getBbHeight());
            // The coarse world query can return bodies outside the local slab when the deck is
            // rotated, so the exact local test is needed.
            if (!local.intersects(swept) || ridesOn(body, deckEntity, deck)) {
                continue;
            }
            return body;
        }
        // Other decks in the swept volume block too, unless they ride this one.
        for (Entity above : DeckRegistry.vehiclesNear(level, sweptWorld)) {
            // A deck that has been removed but is still listed is skipped, so it never blocks.
            if (above != deckEntity && !above.isRemoved() && !ridesOn(above, deckEntity, deck)) {
                return above;
            }
        }
        return null;
    }

    /** Whether {@code body} rides {@code deckEntity}: through its root vehicle, onboard contact, a park, or resting on its top. */
    public static boolean ridesOn(Entity body, Entity deckEntity, DeckVehicle deck) {
        if (body.isPassenger()) {
            Entity root = body.getRootVehicle(); // a passenger rides whatever its root vehicle rides
            // A passenger counts as riding only if its root vehicle is this deck or rides it. The
            // root != body test stops the recursion from looping on itself.
            return root == deckEntity || (root != body && ridesOn(root, deckEntity, deck));
        }
        if (boardedOn(body, deckEntity)) {
            return true;
        }
        if (body instanceof DeckVehicle && DeckPark.surfaceUnder(body) == deckEntity) {
            return true;
        }
        AABB local = DeckKinematics.localBox(deck.deckPose(), body.position(),
                body.getBbWidth(), body.getBbHeight());
        // This last test uses the deck's current pose, not the before or after pose the caller may
        // be checking.
        return restsOnTop(deck.deckShape(), deck.leaveFootprint(), local);
    }

    /**
     * Whether a local-space body volume sits on the deck: horizontally over the footprint, and stopped by the
     * deck within {@link #RIDE_EPSILON} when moved down.
     */
    static boolean restsOnTop(DeckShape shape, AABB footprint, AABB localBox) {
        boolean overFootprint = localBox.minX < footprint.maxX && localBox.maxX > footprint.minX
                && localBox.minZ < footprint.maxZ && localBox.maxZ > footprint.minZ;
        // The body counts as resting when a downward probe of RIDE_EPSILON is cut short by the
        // deck; any stop, even a tiny one, makes y greater than -0.1.
        return overFootprint && shape.collide(localBox, new Vec3(0.0, -RIDE_EPSILON, 0.0), 0.0, false).y > -RIDE_EPSILON;
    }

    /**
     * The upward lift that frees {@code localBox} from the shape, or empty if the box is already clear, a step
     * makes no progress, or the total lift would exceed {@code maxLift}. Each step rises to the highest top among
     * the solids still overlapping the box; the probe is deflated so touching faces don't count.
     */
    static Optional<Vec3> lift(DeckShape shape, AABB localBox, double maxLift) {
        double total = 0.0;
        AABB box = localBox;
        if (!shape.intersects(box.deflate(DeckShape.TOUCH))) {
            return Optional.empty(); // already clear - nothing to lift
        }
        // Each pass rises to the highest overlapping top, so a stack of solids is climbed in
        // several steps. The loop always ends, because each step must rise by more than 0 and the
        // total is capped by maxLift.
        while (shape.intersects(box.deflate(DeckShape.TOUCH))) {
            double up = 0.0;
            AABB probe = box.deflate(DeckShape.TOUCH);
            for (AABB solid : shape.boxes()) {
                if (solid.intersects(probe)) {
                    // up is how far the box's bottom must rise to sit on this solid's top.
                    up = Math.max(up, solid.maxY - box.minY);
                }
            }
            // A lift is all-or-nothing: if a step would go past maxLift, nothing is returned, not
            // a partial lift.
            if (up <= 0.0 || total + up > maxLift) {
                return Optional.empty();
            }
            total += up;
            box = box.move(0.0, up, 0.0);
        }
        return Optional.of(new Vec3(0.0, total, 0.0));
    }

    /**
     * The slab the deck's bounds move into when travelling {@code dy} vertically: below the bottom when
     * descending, above the top when rising.
     */
    static AABB sweptExterior(AABB bounds, double dy) {
        // The slab lies wholly outside the current bounds, so bodies already overlapping the deck
        // are not caught by it. A dy of exactly 0 goes to the rising branch with zero height, but
        // obstruction returns before that can happen.
        return dy < 0
                ? new AABB(bounds.minX, bounds.minY + dy, bounds.minZ, bounds.maxX, bounds.minY, bounds.maxZ)
                : new AABB(bounds.minX, bounds.maxY, bounds.minZ, bounds.maxX, bounds.maxY + dy, bounds.maxZ);
    }

    private static boolean boardedOn(Entity body, Entity deckEntity) {
        var contact = DeckRegistry.contact(body);
        // A body with no contact record is not boarded anywhere.
        return contact != null && contact.vehicle() == deckEntity;
    }
}
