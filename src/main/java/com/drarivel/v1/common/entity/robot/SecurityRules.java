package com.drarivel.v1.common.entity.robot;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The Security Robot's policy as pure functions: ranges, timings, patrol geometry, target selection and
 * terminal registration rules.
 */
public final class SecurityRules {

    /** Marks a clock that has never been set. */
    public static final long NEVER = Long.MIN_VALUE;

    /** She detects players within this range. */
    public static final double DETECT_RANGE = 16.0D;

    /** The salute range. */
    public static final double SALUTE_RANGE = 6.0D;

    /** A Security Terminal within this range of her post can be linked. */
    public static final double LINK_RANGE = 32.0D;

    /** The radius within which a player is enrolled at a terminal. */
    public static final double ENROL_RADIUS = 2.5D;

    /** Warn-before-fire: two seconds. */
    public static final int WARN_TICKS = 40;

    /** The interval between repeated warnings: ten seconds. */
    public static final int REWARN_TICKS = 200;

    /** At most one shot every 1.5 seconds. */
    public static final int FIRE_INTERVAL = 30;

    /** How long a stun lasts. */
    public static final int STUN_TICKS = 60;

    /** Extra immunity after a stun ends. */
    public static final int GRACE_TICKS = 40;

    /** How long the salute stands. */
    public static final int SALUTE_TICKS = 30;

    /** The minimum time between salutes: thirty seconds. */
    public static final int SALUTE_COOLDOWN = 600;

    /** The home tether radius around her post. */
    public static final int POST_RADIUS = 12;

    /** The longest single hop on the way back to her post. */
    public static final double RETURN_HOP = 16.0D;

    /** Outbound patrol stops lie between these distances from the post. */
    public static final double PATROL_NEAR = 4.0D;
    /**
     * Together with PATROL_NEAR, this bounds how far an outbound stop lies from the post, 4 to 10
     * blocks.
     */
    public static final double PATROL_FAR = 10.0D;
    /** Farther than this from the post counts as away from it. */
    public static final double PATROL_AT_POST = 2.0D;
    /**
     * The four compass turns, in degrees, that outbound stops may use.
     */
    public static final List<Double> PATROL_TURNS = List.of(0.0D, 90.0D, 180.0D, 270.0D);

    /** The relink interval: five seconds. */
    public static final int RELINK_PERIOD = 100;

    /** How close a Security Terminal must be for her to draw power from it. */
    public static final double CHARGE_REACH = 16.0D;

    /** Damage dealt by a stun. */
    public static final float STUN_DAMAGE = 2.0F;

    private SecurityRules() {}

    /** Her hop toward {@code home}: the home itself when within {@link #RETURN_HOP}, otherwise the point
     *  {@link #RETURN_HOP} blocks from {@code from} along the line to it. */
    public static double[] returnHop(
            final double fromX, final double fromY, final double fromZ,
            final double homeX, final double homeY, final double homeZ) {
        final double vx = homeX - fromX;
        final double vy = homeY - fromY;
        final double vz = homeZ - fromZ;
        final double len = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Within one hop she goes straight to the post. The comparison includes the exact 16-block
        // distance.
        if (len <= RETURN_HOP) {
            return new double[] {homeX, homeY, homeZ};
        }
        // This scales the offset to one hop. From (0,0,0) to a home at (0,0,40): len is 40, s is
        // 0.4, and the hop lands at (0,0,16).
        final double s = RETURN_HOP / len;
        return new double[] {fromX + vx * s, fromY + vy * s, fromZ + vz * s};
    }

    /** The next patrol stop: the post itself when {@link #patrolsBack} says so, otherwise an outbound
     *  point from {@link #patrolOutPoint}. */
    public static double[] patrolPoint(
            final double robotX, final double robotZ,
            final double postX, final double postZ,
            final boolean lastLegBack,
            final double turnDegrees, final double nearWeight) {
        // Legs alternate: after an outbound stop she heads back to the post unless she is already
        // within 2 blocks of it.
        return patrolsBack(robotX, robotZ, postX, postZ, lastLegBack)
                ? new double[] {postX, postZ}
                : patrolOutPoint(postX, postZ, turnDegrees, nearWeight);
    }

    /** An outbound stop at {@code turnDegrees} around the post, between {@link #PATROL_NEAR} and
     *  {@link #PATROL_FAR} blocks out depending on {@code nearWeight} (clamped to 0..1). */
    public static double[] patrolOutPoint(final double postX, final double postZ,
            final double turnDegrees, final double nearWeight) {
        // nearWeight 0 gives 4 blocks, 1 gives 10, and 0.5 gives 4 + 0.5 × 6 = 7. Values outside
        // 0..1 are clamped.
        final double distance = PATROL_NEAR + Math.clamp(nearWeight, 0.0D, 1.0D) * (PATROL_FAR - PATROL_NEAR);
        final double angle = Math.toRadians(turnDegrees);
        // A turn of 0 degrees points along +X and a turn of 90 degrees points along +Z.
        return new double[] {postX + Math.cos(angle) * distance, postZ + Math.sin(angle) * distance};
    }

    /** Whether the next stop is the post: only when the last leg wasn't back and she is more than
     *  {@link #PATROL_AT_POST} blocks from it. */
    public static boolean patrolsBack(final double robotX, final double robotZ,
            final double postX, final double postZ, final boolean lastLegBack) {
        // Horizontal distance only; height differences are ignored.
        return !lastLegBack
                && Math.hypot(robotX - postX, robotZ - postZ) > PATROL_AT_POST;
    }

    /** A player's standing at a terminal. */
    public enum Role {
        /** The terminal's admin. */
        ADMIN,
        /** A registered member. */
        MEMBER,
        /** Anyone else. */
        STRANGER
    }

    /** What a player's click at a terminal does. */
    public enum Action {
        /**
         * Given to an admin or a member who is not sneaking.
         */
        ENROL,
        REVOKE,
        /** A member tried to revoke, which only an admin may do. */
        REFUSE_REVOKE,
        /** A stranger takes over a terminal with no admin. */
        CLAIM,
        /** A stranger at a terminal that has an admin. */
        INTRUSION
    }

    /** Which target the sentry takes. */
    public enum Pick { ENGAGED, DETECTED, ALERTED, NONE }

    // --- Detection ---

    /** Whether she warns before firing; true exactly when the intruder is a player. */
    public static boolean warnsFirst(final boolean intruderIsPlayer) {
        return intruderIsPlayer;
    }

    /** Whether a salute is allowed: never saluted, or at least {@link #SALUTE_COOLDOWN} ticks since the last. */
    public static boolean saluteDue(final long gameTime, final long saluted) {
        // NEVER is tested first because gameTime - Long.MIN_VALUE would overflow.
        return saluted == NEVER || gameTime - saluted >= SALUTE_COOLDOWN;
    }

    /** Detected: within {@link #DETECT_RANGE} and in line of sight. */
    public static boolean detects(final double distance, final boolean hasLineOfSight) {
        return distance <= DETECT_RANGE && hasLineOfSight;
    }

    /** Creative and spectator players are never targeted. */
    public static boolean targetableMode(final boolean creative, final boolean spectator) {
        return !creative && !spectator;
    }

    /** Whether a player is the admin or one of the members. */
    public static boolean isRegistered(final UUID player, final Optional<UUID> admin, final Collection<UUID> members) {
        return admin.map(player::equals).orElse(false) || members.contains(player);
    }

    /** The clicker's role: admin, member, or stranger. */
    public static Role role(final UUID clicker, final Optional<UUID> admin, final Collection<UUID> members) {
        if (admin.map(clicker::equals).orElse(false)) { return Role.ADMIN; }
        return members.contains(clicker) ? Role.MEMBER : Role.STRANGER;
    }

    /** What a click does, by role and sneaking. */
    public static Action action(final Role role, final boolean sneaking, final boolean adminExists) {
        if (role == Role.ADMIN) { return sneaking ? Action.REVOKE : Action.ENROL; }
        if (role == Role.MEMBER) { return sneaking ? Action.REFUSE_REVOKE : Action.ENROL; }
        // A stranger claims an admin-less terminal; otherwise it is an intrusion.
        return adminExists ? Action.INTRUSION : Action.CLAIM;
    }

    /** The terminal may be broken by anyone while it has no admin, otherwise only by the admin. */
    public static boolean mayBreak(final UUID player, final Optional<UUID> admin) {
        return admin.isEmpty() || admin.get().equals(player);
    }

    /** Within {@link #ENROL_RADIUS}. */
    public static boolean withinEnrol(final double distance) {
        return distance <= ENROL_RADIUS;
    }

    /** Within {@link #LINK_RANGE}. */
    public static boolean withinLink(final double distance) {
        return distance <= LINK_RANGE;
    }

    /** Within {@link #CHARGE_REACH}. */
    public static boolean withinCharge(final double distance) {
        return distance <= CHARGE_REACH;
    }

    // --- Warn-before-fire ---

    /** Whether a warning is due: never warned, or at least {@link #REWARN_TICKS} since the last. */
    public static boolean warnDue(final long gameTime, final long lastWarned) {
        // The NEVER check comes first for the same overflow reason as saluteDue.
        return lastWarned == NEVER || gameTime - lastWarned >= REWARN_TICKS;
    }

    /** Whether a shot is due: armed, and never fired or at least {@link #FIRE_INTERVAL} since the last shot. */
    public static boolean fireDue(final long gameTime, final long armedAt, final long lastFired) {
        // No shot is allowed before armedAt. After that, shots are spaced at least 30 ticks apart.
        return gameTime >= armedAt && (lastFired == NEVER || gameTime - lastFired >= FIRE_INTERVAL);
    }

    /** The tick until which a stunned player stays immune: the stun plus the grace. */
    public static long immuneUntil(final long stunnedAt) {
        // A stun at tick 1000 gives immunity until tick 1100, that is 60 ticks of stun plus 40 of
        // grace.
        return stunnedAt + STUN_TICKS + GRACE_TICKS;
    }

    /** Whether a stun may land: no immunity set, or the immunity deadline reached. */
    public static boolean stuns(final long gameTime, final long immuneUntil) {
        // A stun may land again at exactly the deadline tick.
        return immuneUntil == NEVER || gameTime >= immuneUntil;
    }

    // --- Target selection ---

    /** The target pick, in precedence: the engaged target while still detected, then any detected player,
     *  then an active alert, else none. */
    public static Pick pick(final boolean engagedDetected, final boolean anyDetected, final boolean alertActive) {
        // The currently engaged target is kept while still detected, even if another player is
        // also detected.
        if (engagedDetected) {
            return Pick.ENGAGED;
        }
        if (anyDetected) {
            return Pick.DETECTED;
        }
        return alertActive ? Pick.ALERTED : Pick.NONE;
    }

}
