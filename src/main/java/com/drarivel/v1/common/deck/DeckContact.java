package com.drarivel.v1.common.deck;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One rider's contact with one vehicle deck: the vehicle, the pose snapshot and tread the rider
 * is held against, carry bookkeeping for the current tick and the eased local position of a
 * remote rider.
 */
public final class DeckContact {
    /** Number of steps a remote rider takes to reach a new target. */
    public static final int REMOTE_STEPS = 3;

    /** No tread. */
    public static final int NO_TREAD = -1;

    private final Entity vehicle;
    private final boolean remote;
    private VehiclePose snapshot;
    private int tread;
    private int remoteTread = NO_TREAD;
    /** Last time the rider was supported by the deck. */
    private long lastSupportTime;
    /** Time of the last markOwnTick; Long.MIN_VALUE until then. */
    private long ownTickTime = Long.MIN_VALUE;
    /** Time of the most recent carry; further carries at the same time are ignored. */
    private long carryTime = Long.MIN_VALUE;
    /** Whether the rider's own tick had already been marked at the time of the carry. */
    private boolean carryAfterOwnTick;
    /** The rider's world position before the carry. */
    private Vec3 preCarryPosition = Vec3.ZERO;
    private float preCarryYRot;

    private Vec3 remoteLocal = Vec3.ZERO;
    private Vec3 remoteTarget = Vec3.ZERO;
    private int remoteSteps;
    /** Time of the last remote step; stepping happens at most once per time. */
    private long remoteStepTime = Long.MIN_VALUE;

    DeckContact(Entity vehicle, VehiclePose snapshot, long tick, boolean remote) {
        this(vehicle, snapshot, NO_TREAD, tick, remote);
    }

    DeckContact(Entity vehicle, VehiclePose snapshot, int tread, long tick, boolean remote) {
        this.vehicle = vehicle;
        this.snapshot = snapshot;
        this.tread = tread;
        this.lastSupportTime = tick;
        this.remote = remote;
    }

    public Entity vehicle() {
        return vehicle;
    }

    public boolean remote() {
        return remote;
    }

    public VehiclePose snapshot() {
        return snapshot;
    }

    /** Replaces the snapshot, keeping the tread. */
    void setSnapshot(VehiclePose snapshot) {
        this.snapshot = snapshot;
    }

    public int tread() {
        return tread;
    }

    /** Moves the contact to another tread with a new snapshot. */
    void retread(int tread, VehiclePose snapshot) {
        this.tread = tread;
        this.snapshot = snapshot;
    }

    public int remoteTread() {
        return remoteTread;
    }

    public long lastSupportTime() {
        return lastSupportTime;
    }

    void setLastSupportTime(long tick) {
        this.lastSupportTime = tick;
    }

    /** Records the time of the rider's own tick. */
    public void markOwnTick(long tick) {
        this.ownTickTime = tick;
    }

    /**
     * Records the rider's pose before a carry; only the first carry at a given time is recorded.
     */
    public void recordCarry(long tick, Vec3 worldPos, float yaw) {
        // Only the first carry at a given time records the pose, so a second carry in the same
        // tick cannot overwrite the pre-carry pose with a pose that was already carried.
        if (carryTime == tick) {
            return;
        }
        carryTime = tick;
        // This stays correct only if markOwnTick runs before the carry when the rider's own tick
        // comes first in that tick.
        carryAfterOwnTick = ownTickTime == tick;
        this.preCarryPosition = worldPos;
        this.preCarryYRot = yaw;
    }

    /** Whether a carry already ran at this time. */
    public boolean carriedAt(long tick) {
        return carryTime == tick;
    }

    /** Whether a carry ran at this time before the rider's own tick was marked. */
    public boolean carriedBeforeOwnTick(long tick) {
        return carryTime == tick && !carryAfterOwnTick;
    }

    public Vec3 preCarryPosition() {
        return preCarryPosition;
    }

    public float preCarryYRot() {
        return preCarryYRot;
    }

    /** Starts easing towards a new local position without a tread. */
    public void remoteTarget(Vec3 local, boolean snapStart) {
        remoteTarget(local, NO_TREAD, snapStart, null, null);
    }

    /**
     * Starts easing towards a new local position. When the tread changes and both poses are
     * given, the current eased position is carried through world space from the old tread's
     * pose into the new one's.
     */
    public void remoteTarget(Vec3 local, int remoteTread, boolean snapStart,
                             @Nullable VehiclePose sourcePose, @Nullable VehiclePose targetPose) {
        // A snap start jumps straight to the target. Otherwise the eased point is kept, and
        // re-expressed in the new tread's frame when the tread changes, so the rider does not jump
        // in world space.
        if (snapStart) {
            this.remoteLocal = local;
        } else if (remoteTread != this.remoteTread && sourcePose != null && targetPose != null) {
            this.remoteLocal = targetPose.toLocal(sourcePose.toWorld(this.remoteLocal));
        }
        this.remoteTread = remoteTread;
        this.remoteTarget = local;
        // Every new target restarts the full three-step ease, even if a previous ease is still
        // running.
        this.remoteSteps = REMOTE_STEPS;
    }

    /** The current eased local position. */
    public Vec3 remoteLocal() {
        return remoteLocal;
    }

    /** Steps the eased position once per distinct time and returns it. */
    public Vec3 remoteLocalAt(long tick) {
        if (remoteStepTime != tick) {
            remoteStepTime = tick;
            if (remoteSteps > 0) {
                // Each step covers 1/remaining of the gap, so with 3 steps it moves a third, then
                // half, then all of what is left, and lands exactly on the target.
                remoteLocal = remoteLocal.add(remoteTarget.subtract(remoteLocal).scale(1.0 / remoteSteps));
                remoteSteps--;
            }
        }
        return remoteLocal;
    }
}
