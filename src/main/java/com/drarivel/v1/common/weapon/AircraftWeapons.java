package com.drarivel.v1.common.weapon;

import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.network.AircraftWeaponC2SPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * The server-side weapon system an aircraft owns: the radar lock state
 * (SEARCH/TRACK/LOCKED), the contacts the radar currently sees, the targeting
 * mode, and the bay's release procedure for guided missiles.
 */
public final class AircraftWeapons {
    public static final int MODE_AIR = 0; // airborne targets only
    public static final int MODE_GROUND = 1; // targets on the ground only
    public static final int MODE_ANY = 2; // both

    public static final int SAVED_MODE = MODE_AIR;

    /** Scan period, in ticks. */
    public static final int SCAN_INTERVAL_TICKS = 4;
    /** Minimum ticks between launches. */
    public static final int LAUNCH_COOLDOWN_TICKS = 20;
    /** Minimum ticks between repeats of the same weapon action. */
    public static final int ACTION_INTERVAL_TICKS = 5;

    /** Fraction open past which the rail may release. */
    public static final double RELEASE_OPENING = 0.9;
    /** Door travel and held-open time, in ticks. */
    public static final int BAY_TRAVEL_TICKS = 8;
    public static final int BAY_HOLD_TICKS = 10;
    /** Initial launch speed along the body's down axis, m/s. */
    public static final double EJECTION_SPEED = 3.0;
    /** Left underbelly rail position in body coordinates; the right rail mirrors it. */
    public static final Vec3 LEFT_RAIL = new Vec3(0.45, -0.46, -0.60);

    /** Distance from the aim point within which a block hit still counts as a clear line. */
    static final double SIGHT_SLACK = 2.0;

    private RadarLock.State radar = RadarLock.State.SEARCH;
    private List<RadarLock.Contact> candidates = List.of();
    private int mode = MODE_ANY;
    private boolean launchPending;
    /**
     * Half of Long.MIN_VALUE keeps "now - lastLaunchTick" from overflowing, so the first launch,
     * release and action all read as long ago.
     */
    private long lastLaunchTick = Long.MIN_VALUE / 2;
    private long lastReleaseTick = Long.MIN_VALUE / 2;
    private final long[] lastAction = new long[4];

    public AircraftWeapons() {
        Arrays.fill(lastAction, Long.MIN_VALUE / 2);
    }

    public RadarLock.State radar() {
        return radar;
    }

    public List<RadarLock.Contact> candidates() {
        return candidates;
    }

    public int mode() {
        return mode;
    }

    public void setMode(int value) {
        // Any unknown value falls back to MODE_ANY. Changing mode always resets the radar to
        // SEARCH and empties the contacts.
        mode = value == MODE_AIR || value == MODE_GROUND ? value : MODE_ANY;
        radar = RadarLock.State.SEARCH;
        candidates = List.of();
    }

    public boolean launchPending() {
        return launchPending;
    }

    /**
     * Whether the bay should be held open this tick: while a missile is
     * waiting on an opening door, and for a short hold after one leaves.
     */
    public boolean bayWanted(long gameTime) {
        // The hold counts from the last successful release. With BAY_HOLD_TICKS 10, a release at
        // tick 100 keeps the bay wanted until tick 109.
        return launchPending || gameTime - lastReleaseTick < BAY_HOLD_TICKS;
    }

    /** Lock build-up, 0–100. */
    public int lockPercent() {
        return switch (radar.phase()) {
            case LOCKED -> 100;
            // Capped at 99 so only the LOCKED phase shows 100. For example, 6 tracked ticks with a
            // dwell of 12 gives 50.
            case TRACK -> Math.min(99, radar.trackedTicks() * 100 / RadarLock.AEGIS_RADAR.dwellTicks());
            case SEARCH -> 0;
        };
    }

    /** The acquisition policy: who the seeker is even allowed to see. */
    public static boolean eligible(AircraftEntity shooter, @Nullable Entity pilot, Entity entity, int mode, boolean pvp) {
        // Excludes the shooter itself and anything riding it, including its own crew.
        if (entity == shooter || entity.isRemoved() || entity.getRootVehicle() == shooter) {
            return false;
        }
        boolean any = mode == MODE_ANY;
        boolean air = mode == MODE_AIR;
        if (entity instanceof AircraftEntity other) {
            // Uncrewed aircraft are always fair game; crewed ones need PvP on and no ally aboard.
            boolean piloted = false;
            boolean allied = false;
            for (Entity passenger : other.getPassengers()) {
                if (passenger instanceof Player player) {
                    piloted = true;
                    allied |= pilot != null && player.isAlliedTo(pilot);
                }
            }
            // Air mode matches an aircraft only if it is airborne, and ground mode only if it
            // isn't. Players and mobs are tested with onGround instead.
            return (!piloted || (pvp && !allied)) && (any || air == other.syncedAirborne());
        }
        if (entity instanceof Player player) {
            return pvp && !player.isSpectator() && !player.isCreative()
                    && player.getVehicle() == null
                    && (pilot == null || !player.isAlliedTo(pilot))
                    && (any || air != player.onGround());
        }
        return entity instanceof LivingEntity living
                && entity instanceof Enemy && living.isAlive()
                && living.getVehicle() == null
                && (any || air != living.onGround());
    }

    /**
     * Whether the entity's own position and every chunk the ray from the
     * origin to the aim point crosses are entity-ticking.
     */
    static boolean ticking(ServerLevel level, Vec3 origin, Vec3 aim, Entity entity) {
        if (!level.isPositionEntityTicking(entity.blockPosition())) {
            return false;
        }
        // Extend the ray slightly at both ends so chunks touched only at its endpoints are included.
        Vec3 nudge = aim.subtract(origin).scale(1e-6);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        return RadarLock.everyChunkAlong(origin.subtract(nudge), aim.add(nudge),
                packed -> level.isPositionEntityTicking(probe.set(
                        SectionPos.sectionToBlockCoord(ChunkPos.getX(packed)), 0,
                        SectionPos.sectionToBlockCoord(ChunkPos.getZ(packed)))));
    }

    /**
     * The seeker's whole view: the off-boresight angle of the entity's aim
     * point, or NaN when it lies outside the radar's coverage, crosses a chunk
     * that isn't entity-ticking, or is hidden behind blocks further than
     * {@link #SIGHT_SLACK} from the aim point.
     *
     * <p>Holding a lock uses this same test every tick ({@link #tick}), so a
     * lock cannot outlive any of these conditions.
     */
    public static double sight(ServerLevel level, RadarLock.Spec spec, Vec3 origin, Vec3 forward, Entity entity) {
        Vec3 aim = GuidedMissileEntity.aimPoint(entity);
        double angle = RadarLock.offBoresight(spec, origin, forward, aim);
        if (Double.isNaN(angle) || !ticking(level, origin, aim, entity)) {
            return Double.NaN;
        }
        BlockHitResult hit = level.clip(new ClipContext(origin, aim, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        // A block hit within SIGHT_SLACK of the aim point still counts, so a target standing
        // against or partly inside blocks stays visible.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceTo(aim) <= SIGHT_SLACK
                ? angle : Double.NaN;
    }

    // -------------------------------------------------------------- ticking

    /**
     * Advance the radar one server tick: rescan contacts every
     * {@link #SCAN_INTERVAL_TICKS}, step the lock state machine with whether
     * the current target is still eligible and in sight, and release a
     * pending missile once the bay is open far enough.
     */
    public void tick(AircraftEntity aircraft, ServerLevel level) {
        // Aircraft without missile stores keep none of this state, and receive refuses them too.
        if (aircraft.type().stores().missileCapacity() == 0) {
            return; // no missile stores, no weapon system
        }
        Entity pilot = aircraft.getFirstPassenger();
        // Without a player in the first seat, the lock, contacts and any queued launch are all
        // dropped.
        if (!(pilot instanceof Player)) {
            radar = RadarLock.State.SEARCH;
            candidates = List.of();
            launchPending = false;
            return;
        }
        long now = level.getGameTime();
        RadarLock.Spec spec = RadarLock.AEGIS_RADAR;
        BodyState body = aircraft.bodyState();
        Vec3 origin = body.toWorld(aircraft.type().airframe().probes().getFirst());
        Vec3 forward = body.attitude().rotate(new Vec3(0.0, 0.0, 1.0));
        boolean pvp = level.isPvpAllowed();

        // Adding the entity id staggers scans so aircraft don't all rescan on the same tick. With
        // an interval of 4, id 5 scans when the time is 3, 7, 11 and so on.
        if (Math.floorMod(now + aircraft.getId(), SCAN_INTERVAL_TICKS) == 0) {
            candidates = scan(aircraft, pilot, level, spec, origin, forward, pvp);
        }
        boolean visible = false;
        // A held lock is rechecked every tick, not only on scan ticks, so it drops the moment the
        // target turns ineligible, leaves sight or leaves ticking chunks.
        if (radar.phase() != RadarLock.Phase.SEARCH) {
            Entity target = level.getEntity(radar.target());
            visible = target != null && eligible(aircraft, pilot, target, mode, pvp)
                    && !Double.isNaN(sight(level, spec, origin, forward, target));
        }
        radar = RadarLock.tick(spec, radar, visible, candidates);

        // The bay door only reads at 0.9 or more after it has mostly opened, so a queued launch
        // can wait several ticks before it releases.
        if (launchPending && aircraft.doors().bay() >= RELEASE_OPENING) {
            release(aircraft, pilot, level, now);
        }
    }

    private List<RadarLock.Contact> scan(AircraftEntity aircraft, Entity pilot, ServerLevel level,
                                         RadarLock.Spec spec, Vec3 origin, Vec3 forward, boolean pvp) {
        List<RadarLock.Contact> found = new ArrayList<>();
        for (Entity entity : level.getEntities(aircraft, new AABB(origin, origin).inflate(spec.range()),
                candidate -> eligible(aircraft, pilot, candidate, mode, pvp))) {
            double angle = sight(level, spec, origin, forward, entity);
            if (!Double.isNaN(angle)) {
                found.add(new RadarLock.Contact(entity.getId(), angle));
            }
        }
        // An immutable copy, so the list handed out by candidates() can't be changed by callers.
        return List.copyOf(found);
    }

    // ------------------------------------------------------------- actions

    /** Handle a weapon action from the pilot: 1 fires, 2 cycles the target, 3 cycles the mode. */
    public boolean receive(AircraftEntity aircraft, ServerLevel level, byte action) {
        if (action < 1 || action > 3
                || aircraft.type().stores().missileCapacity() == 0) {
            return false;
        }
        long now = level.getGameTime();
        // Action is between 1 and 3 here, so it indexes the four-slot array safely, and slot 0 is
        // never used. Each action has its own cooldown.
        if (now - lastAction[action] < ACTION_INTERVAL_TICKS) {
            return false; // too soon after the same action
        }
        lastAction[action] = now;
        return switch (action) {
            case AircraftWeaponC2SPayload.FIRE -> fire(aircraft, now);
            case AircraftWeaponC2SPayload.CYCLE_TARGET -> {
                radar = RadarLock.cycle(radar, candidates);
                yield true;
            }
            default -> {
                // Cycles ANY to AIR to GROUND and back to ANY. setMode also drops the lock and
                // contacts.
                setMode(mode == MODE_ANY ? MODE_AIR : mode == MODE_AIR ? MODE_GROUND : MODE_ANY);
                yield true;
            }
        };
    }

    /**
     * Fire: queue a launch if {@link #mayFire} allows it; the missile leaves
     * once the bay has opened.
     */
    boolean fire(AircraftEntity aircraft, long now) {
        if (!mayFire(radar.locked(), aircraft.missiles(), launchPending,
                aircraft.syncedAirborne(), now - lastLaunchTick)) {
            return false;
        }
        launchPending = true;
        lastLaunchTick = now;
        return true;
    }

    /** The release gate, as pure data: every reason a press is refused. */
    static boolean mayFire(boolean locked, int missiles, boolean pending,
                           boolean airborne, long ticksSinceLastLaunch) {
        return locked && missiles > 0 && !pending && airborne
                && ticksSinceLastLaunch >= LAUNCH_COOLDOWN_TICKS;
    }

    /**
     * The rail releases: the missile is launched with the shooter stamped,
     * at the aircraft's velocity plus a small kick along the body's down axis,
     * alternating between the left and right rails.
     */
    private void release(AircraftEntity aircraft, Entity pilot, ServerLevel level, long now) {
        // The pending flag clears first, so a failed release still ends the attempt and doesn't
        // retry every tick.
        launchPending = false;
        Entity target = radar.locked() ? level.getEntity(radar.target()) : null;
        int stock = aircraft.missiles();
        if (target == null || stock <= 0) {
            return; // the lock or the stock was lost while the doors opened
        }
        // Stock parity picks the rail, so consecutive launches alternate. An even count uses the
        // left rail and an odd count the mirrored right one.
        Vec3 rail = stock % 2 == 0 ? LEFT_RAIL
                : new Vec3(-LEFT_RAIL.x, LEFT_RAIL.y, LEFT_RAIL.z);
        BodyState body = aircraft.bodyState();
        Vec3 velocity = body.velocity().add(body.attitude().rotate(new Vec3(0.0, -EJECTION_SPEED, 0.0)));
        Vec3 at = body.toWorld(rail);
        // Stock and the bay hold timer change only if the entity was really added, so a failed
        // spawn costs no missile.
        if (GuidedMissileEntity.launch(level, at, velocity, aircraft, pilot, target) != null) {
            aircraft.setMissiles(stock - 1);
            lastReleaseTick = now;
            level.playSound(null, at.x, at.y, at.z, CherrySounds.MISSILE_LAUNCH,
                    SoundSource.NEUTRAL, 3.0F, 1.0F);
        }
    }
}
