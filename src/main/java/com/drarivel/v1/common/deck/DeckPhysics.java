package com.drarivel.v1.common.deck;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Collision of entities against deck vehicles, and carrying of occupants
 * when a deck's pose changes.
 */
public final class DeckPhysics {

    /** Padding added to the broadphase reach against float ties. */
    static final double BROADPHASE_MARGIN = 1.0e-6;

    /**
     * Client-side callback run after a deck vehicle's pose changed; null
     * until one is installed.
     */
    private static volatile @Nullable ClientHook clientHook;

    private DeckPhysics() {}

    public static void setClientHook(ClientHook hook) {
        clientHook = hook;
    }

    /** Returns the movement to apply for {@code entity}, resolving it against deck vehicles first. */
    public static Vec3 collide(Entity entity, Vec3 movement, UnaryOperator<Vec3> vanilla) {
        // Every entity reaching here must implement DeckOccupant, or the cast throws.
        DeckOccupant occupant = (DeckOccupant) entity;
        // Clear any deck move left from an earlier call.
        occupant.cherry$setDeckMove(null);

        DeckContact contact = occupant.cherry$deckContact();
        // An entity held in transit stays put and gathers no fall distance.
        if (contact == null && TransitHold.holds(entity)) {
            entity.resetFallDistance();
            return Vec3.ZERO;
        }
        // Fast path for entities with no contact in a level without deck vehicles.
        if (contact == null && !DeckRegistry.anyLoaded(entity.level())) return vanilla.apply(movement);
        // Deck vehicles, passengers and remote contacts use vanilla collision only.
        if (entity instanceof DeckVehicle || entity.isPassenger()) return vanilla.apply(movement);
        if (contact != null && contact.remote()) return vanilla.apply(movement);

        Level level = entity.level();
        double width = entity.getBbWidth();
        double height = entity.getBbHeight();
        double step = entity.maxUpStep();

        Entity chosen = null;
        VehiclePose pose = null;
        DeckKinematics.Clip clip = null;

        // A local contact is resolved before any broadphase search, so the deck already being
        // ridden always wins over nearby decks.
        if (contact != null) {
            Entity vehicle = contact.vehicle();
            // A contact on a removed vehicle or one in another level is dropped.
            if (vehicle.isRemoved() || vehicle.level() != level) {
                DeckRegistry.unboard(entity);
                contact = null;
            } else {
                DeckVehicle deck = (DeckVehicle) vehicle;
                pose = deck.deckPose();
                // Carry the occupant with the deck first, relative to its
                // tread on a belt.
                carry(entity, contact, BeltDeck.riderPose(deck, contact.tread()), level.getGameTime());

                // Push the occupant out of the deck shape.
                Vec3 push = deck.deckShape().depenetration(
                        DeckKinematics.localBox(pose, entity.position(), width, height), step);
                if (push.lengthSqr() > 0.0) {
                    // The push is computed in deck-local space and turned to world space before it
                    // is applied.
                    entity.setPos(entity.position().add(pose.directionToWorld(push)));
                }

                clip = DeckKinematics.collide(pose, deck.deckShape(), entity.position(),
                        width, height, movement, true, step, entity.onGround());
                chosen = vehicle;
            }
        }

        if (chosen == null) {
            // Without a contact, take the first nearby deck the move touches.
            for (Entity vehicle : DeckRegistry.vehiclesNear(level, broadphaseBox(
                    entity.position(), width, height, movement))) {
                if (vehicle == entity || vehicle.isRemoved()) continue;
                DeckVehicle deck = (DeckVehicle) vehicle;
                VehiclePose candidatePose = deck.deckPose();
                DeckKinematics.Clip candidate = DeckKinematics.collide(candidatePose,
                        deck.deckShape(), entity.position(), width, height, movement, false,
                        step, entity.onGround());
                if (candidate == null) continue;
                chosen = vehicle;
                pose = candidatePose;
                clip = candidate;
                break;
            }
        }

        if (chosen == null) return vanilla.apply(movement);

        Vec3 adjusted = clip.worldMovement();
        // Vanilla collision runs after the deck clip, so world blocks can still shorten the
        // deck-adjusted move.
        Vec3 result = vanilla.apply(adjusted);
        occupant.cherry$setDeckMove(new DeckMove(chosen, pose, adjusted, result, clip));
        long now = level.getGameTime();
        // Landing boards the entity; server players are not boarded here.
        if (clip.landed() && !(entity instanceof ServerPlayer)) {
            // A tread of -1 means the occupant rides the whole deck rather than one belt tread.
            int tread = DeckContact.NO_TREAD;
            if (chosen instanceof BeltDeck belt) {
                tread = belt.supportingTread(DeckKinematics.localBox(pose,
                        entity.position().add(result), width, height));
            }
            DeckRegistry.board(entity, chosen, BeltDeck.riderPose((DeckVehicle) chosen, tread),
                    tread, now, false);
        } else if (contact != null) {
            DeckVehicle deck = (DeckVehicle) chosen;
            contact.setSnapshot(BeltDeck.riderPose(deck, contact.tread()));
            AABB localAfter = DeckKinematics.localBox(pose, entity.position().add(result), width, height);
            // The world stopped a downward move.
            boolean worldStoppedFall = adjusted.y < 0.0
                    && result.y > adjusted.y + 0.00001F;
            if (deck.leavePolicy().afterMove(deck, localAfter, clip, worldStoppedFall, contact, now)
                    == DeckLeavePolicy.Verdict.LEAVE) {
                DeckRegistry.unboard(entity);
            } else if (chosen instanceof BeltDeck belt && contact.tread() != DeckContact.NO_TREAD) {
                int tread = belt.supportingTread(localAfter);
                if (tread >= 0 && tread != contact.tread()) {
                    contact.retread(tread, belt.treadPose(tread));
                }
            }
        }
        return result;
    }

    /**
     * A cube around {@code feet} large enough to hold the entity's box in any
     * rotation, padded by the movement length and {@link #BROADPHASE_MARGIN}.
     */
    static AABB broadphaseBox(Vec3 feet, double width, double height, Vec3 movement) {
        double half = width / 2.0;
        // Half the box's space diagonal from the feet, so any rotation of the box fits: width 0.6,
        // height 1.8 gives sqrt(0.18+3.24) ≈ 1.85, plus move length.
        double reach = Math.sqrt(2.0 * half * half + height * height)
                + movement.length() + BROADPHASE_MARGIN;
        return new AABB(
                feet.x - reach, feet.y - reach, feet.z - reach,
                feet.x + reach, feet.y + reach, feet.z + reach);
    }

    /** Carries every local occupant of {@code vehicle} to its new pose {@code after}. */
    public static void poseChanged(Entity vehicle, VehiclePose after) {
        Level level = vehicle.level();
        long now = level.getGameTime();

        // Iterates over a copy because forget and unboard modify the occupant set during the loop.
        for (Entity rider : List.copyOf(DeckRegistry.occupants(vehicle))) {
            DeckContact contact = DeckRegistry.contact(rider);
            if (contact == null || contact.vehicle() != vehicle || rider.isRemoved()) {
                DeckRegistry.forget(vehicle, rider);
                continue;
            }
            if (contact.remote()) continue;
            if (rider.isPassenger()) {
                // A mounted rider is placed by its mount, not by the deck.
                DeckRegistry.unboard(rider);
                continue;
            }
            int tread = contact.tread();
            if (vehicle instanceof BeltDeck belt && BeltDeck.treadOf(belt, tread) != DeckContact.NO_TREAD) {
                // On a belt the rider follows its own tread.
                carry(rider, contact, belt.treadPose(tread), now);
                // A rider whose tread is no longer exposed loses its contact after being carried.
                if (!belt.exposed(tread)) DeckRegistry.unboard(rider);
            } else {
                carry(rider, contact, after, now);
            }
        }
        // Read once into a local, since the field is volatile and may change between the null
        // check and the call.
        ClientHook hook = clientHook;
        if (hook != null && level.isClientSide()) hook.vehicleTicked(vehicle);
    }

    /** Moves and turns the rider by the pose change since the contact's snapshot. */
    private static void carry(Entity rider, DeckContact contact, VehiclePose to, long now) {
        VehiclePose from = contact.snapshot();
        // An unchanged pose leaves the rider, its carry record and its passengers untouched.
        if (from.equals(to)) return;
        Vec3 position = rider.position();
        float yaw = rider.getYRot();
        contact.recordCarry(now, position, yaw);

        rider.setPos(VehiclePose.carry(position, from, to));
        float turn = (float) VehiclePose.headingChange(from, to);
        if (turn != 0.0F) {
            rider.setYRot(yaw + turn);
            if (rider instanceof LivingEntity living) {
                living.setYHeadRot(living.getYHeadRot() + turn);
                // Head and body yaw turn with the entity yaw so a living rider does not visibly
                // snap back.
                living.yBodyRot += turn;
            }
        }
        followPassengers(rider);
        contact.setSnapshot(to);
        if (rider instanceof ServerPlayer player) {
            // Keeps the server's chunk tracking in step with a player moved outside normal
            // movement.
            player.level().getChunkSource().move(player);
        }
    }

    /** Repositions {@code vehicle}'s passengers, and theirs, via {@code positionRider}. */
    private static void followPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            vehicle.positionRider(passenger);
            if (passenger instanceof ServerPlayer player) {
                player.level().getChunkSource().move(player);
            }
            // Recurses down the passenger stack so passengers of passengers follow too.
            followPassengers(passenger);
        }
    }

    /**
     * Whether {@code probe}, taken as a footprint, intersects the shape of the
     * deck {@code entity} has a local contact with.
     */
    public static boolean deckUnder(Entity entity, AABB probe) {
        DeckContact contact = DeckRegistry.contact(entity);
        if (contact == null || contact.remote() || !(contact.vehicle() instanceof DeckVehicle deck)
                || contact.vehicle().isRemoved()) {
            return false;
        }
        // The probe is re-expressed as feet at its bottom centre plus width and height, the form
        // localBox takes.
        Vec3 feet = new Vec3((probe.minX + probe.maxX) / 2.0, probe.minY, (probe.minZ + probe.maxZ) / 2.0);
        AABB local = DeckKinematics.localBox(deck.deckPose(), feet, probe.getXsize(), probe.getYsize());
        return deck.deckShape().intersects(local);
    }

    /** Marks the current game time as the occupant's own tick on its contact. */
    public static void beganTick(Entity entity) {
        DeckContact contact = ((DeckOccupant) entity).cherry$deckContact();
        if (contact != null) contact.markOwnTick(entity.level().getGameTime());
    }

    /** Called on the client after a deck vehicle's pose changed. */
    @FunctionalInterface
    public interface ClientHook {
        void vehicleTicked(Entity vehicle);
    }
}
