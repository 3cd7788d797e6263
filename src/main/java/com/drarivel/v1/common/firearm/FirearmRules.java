package com.drarivel.v1.common.firearm;

import com.drarivel.v1.common.component.FirearmState;

/**
 * The whole of the C-Firearm mechanic, as pure functions over {@link FirearmState}: the magazine and
 * chamber, reloads and the bolt, and the heat. No world state, no players.
 *
 * <p>State changes are folded in lazily: every operation settles the clock first ({@link #settle}), so a
 * reload completing or a bolt cycling "happens" the moment it is next touched rather than needing a tick to
 * fire.
 *
 * <p>Firing needs a chambered round. What happens after the shot depends on the weapon's
 * {@link FirearmType.Action}: a manual action must cycle before the next round is chambered, any other
 * chambers the next round straight from the magazine.
 */
public final class FirearmRules {
    private FirearmRules() {
    }

    /** Coerces a state read from NBT into a consistent one: the magazine within [0, capacity], heat within [0, 1]. */
    public static FirearmState sanitize(FirearmType type, FirearmState state) {
        int magazine = Math.min(Math.max(state.magazine(), 0), type.capacity());
        float heat = state.heat() >= 0.0F ? Math.min(state.heat(), 1.0F) : 0.0F;
        // Returning the same instance when nothing moved lets callers skip writing the component
        // back when the state is unchanged.
        if (magazine == state.magazine() && Float.compare(heat, state.heat()) == 0) {
            return state;
        }
        return new FirearmState(magazine, state.chambered(), state.busy(), state.busyUntil(),
                state.lastShot(), heat, state.heatAt());
    }

    /**
     * Reconciles state whose tick clocks lie ahead of the current game time.
     *
     * <ul>
     *   <li>A future {@code lastShot} is moved far into the past, so the cycle interval is met.
     *   <li>A future {@code heatAt} clears the heat.
     *   <li>A {@code busyUntil} further ahead than the busy's own duration ends the busy now.
     * </ul>
     *
     * <p>Only impossible values move; a consistent state is returned as it is.
     */
    static FirearmState clocks(FirearmType type, FirearmState s, long now) {
        // NEVER is Long.MIN_VALUE / 4 rather than MIN_VALUE, so that now - lastShot in canFire stays
        // positive and large instead of overflowing negative.
        long lastShot = s.lastShot() > now ? FirearmState.NEVER : s.lastShot();
        boolean futureHeat = s.heatAt() > now;
        float heat = futureHeat ? 0.0F : s.heat();
        long heatAt = futureHeat ? 0 : s.heatAt();
        // A busy that ends no later than its own duration from now is believable and kept; one
        // further out is clamped to now, so the next settle completes it.
        long busyUntil = s.busy() == FirearmState.Busy.NONE || s.busyUntil() - now <= duration(type, s.busy())
                ? s.busyUntil()
                : now;
        if (lastShot == s.lastShot() && !futureHeat && busyUntil == s.busyUntil()) {
            return s;
        }
        return new FirearmState(s.magazine(), s.chambered(), s.busy(), busyUntil, lastShot, heat, heatAt);
    }

    /** How long a busy of this kind takes, in ticks. */
    public static long duration(FirearmType type, FirearmState.Busy busy) {
        return switch (busy) {
            case RELOAD_TACTICAL -> type.tacticalReloadTicks();
            case RELOAD_EMPTY -> type.emptyReloadTicks();
            case CYCLE -> type.cycleTicks();
            case NONE -> 0L;
        };
    }

    /** Folds a finished bolt cycle or reload into the state, where the magazine actually changes. */
    public static FirearmState settle(FirearmType type, FirearmState state, long gameTime) {
        // Sanitize runs before clocks so the clock repair sees a magazine already within [0,
        // capacity].
        FirearmState s = clocks(type, sanitize(type, state), gameTime);
        // A busy lands on the tick where gameTime equals busyUntil, not one tick later.
        if (s.busy() == FirearmState.Busy.NONE || gameTime < s.busyUntil()) {
            return s;
        }
        return switch (s.busy()) {
            // A tactical reload keeps the chambered round and fills the magazine.
            case RELOAD_TACTICAL ->
                    new FirearmState(type.capacity(), s.chambered(), FirearmState.Busy.NONE, 0, s.lastShot(),
                            s.heat(), s.heatAt());
            // The empty reload also releases the bolt, so the weapon is ready the instant this lands.
            case RELOAD_EMPTY ->
                    new FirearmState(type.capacity() - 1, true, FirearmState.Busy.NONE, 0, s.lastShot(),
                            s.heat(), s.heatAt());
            // After a manual cycle an empty magazine leaves the chamber empty; the next trigger
            // pull then only dry fires.
            case CYCLE -> s.magazine() > 0
                    ? new FirearmState(s.magazine() - 1, true, FirearmState.Busy.NONE, 0, s.lastShot(),
                            s.heat(), s.heatAt())
                    : new FirearmState(0, false, FirearmState.Busy.NONE, 0, s.lastShot(), s.heat(), s.heatAt());
            case NONE -> s; // There is nothing left to settle.
        };
    }

    /**
     * Whether it can fire now: something in the chamber, not occupied, and the cycle interval passed since
     * the last shot.
     */
    public static boolean canFire(FirearmType type, FirearmState state, long gameTime) {
        FirearmState s = settle(type, state, gameTime);
        // Uses lastShot rather than busyUntil, so even a non-manual action waits cycleTicks
        // between shots; with cycleTicks 3 and a shot at tick 100, the next can fire at 103.
        return s.chambered() && s.busy() == FirearmState.Busy.NONE
                && gameTime - s.lastShot() >= type.cycleTicks();
    }

    /**
     * Fires one round, if it can. A manual action strips the round out of the chamber and stays occupied
     * while it cycles; any other chambers the next round at once, and is left unchambered when the magazine
     * is empty. Heat is added either way.
     */
    public static FirearmState fire(FirearmType type, FirearmState state, long gameTime) {
        FirearmState s = settle(type, state, gameTime);
        // canFire settles again; settle is idempotent on a settled state, so this only costs the
        // repeat.
        if (!canFire(type, s, gameTime)) {
            return s;
        }
        // Heat is read decayed to now before the shot adds to it, then capped at 1; heat 0.9 plus
        // 0.2 per shot stores 1.0.
        float heat = (float) Math.min(1.0, heat(type, s, gameTime) + type.heatPerShot());
        // The heat was just rewritten at `gameTime`; decay is measured from here.
        if (type.action().manual()) {
            // The magazine is untouched here; the cycle's settle moves a round into the chamber.
            return new FirearmState(s.magazine(), false, FirearmState.Busy.CYCLE,
                    gameTime + type.cycleTicks(), gameTime, heat, gameTime);
        }
        return s.magazine() > 0
                ? new FirearmState(s.magazine() - 1, true, FirearmState.Busy.NONE, 0L, gameTime, heat, gameTime)
                : new FirearmState(0, false, FirearmState.Busy.NONE, 0L, gameTime, heat, gameTime);
    }

    /**
     * Begins a reload, if there is anything worth reloading. Causes no consumption and no sound; the caller
     * handles those.
     *
     * <p>An unchambered weapon gets an empty reload; a chambered one gets a tactical reload that keeps the
     * round in the chamber.
     *
     * <p>The returned state may differ from the one passed in even when no reload starts, because it is
     * settled first. Callers detect a started reload by comparing the {@link FirearmState.Busy} values.
     */
    public static FirearmState reload(FirearmType type, FirearmState state, long gameTime) {
        FirearmState s = settle(type, state, gameTime);
        // A full magazine with an empty chamber still reloads, as an empty reload.
        if (s.busy() != FirearmState.Busy.NONE
                || (s.magazine() >= type.capacity() && s.chambered())) {
            return s;
        }
        return s.chambered()
                ? new FirearmState(s.magazine(), true, FirearmState.Busy.RELOAD_TACTICAL,
                        gameTime + type.tacticalReloadTicks(), s.lastShot(), s.heat(), s.heatAt())
                : new FirearmState(s.magazine(), false, FirearmState.Busy.RELOAD_EMPTY,
                        gameTime + type.emptyReloadTicks(), s.lastShot(), s.heat(), s.heatAt());
    }

    /** The heat right now — accumulated at the last shot, decayed since. */
    public static double heat(FirearmType type, FirearmState state, long gameTime) {
        // Clamped at zero so a heatAt ahead of gameTime cannot raise the heat.
        long elapsed = Math.max(0, gameTime - state.heatAt());
        // With heat 0.6, decay 0.01 per tick and 20 ticks elapsed, this gives 0.4; the result
        // always lies in [0, 1].
        return Math.max(0.0, Math.min(1.0, state.heat() - type.heatDecayPerTick() * elapsed));
    }

    /** The cone of fire, in degrees, for this shot: base (aimed or hip) plus whatever heat adds. */
    public static double spreadDegrees(FirearmType type, FirearmState state, long gameTime, boolean aiming) {
        double base = aiming ? type.aimSpreadDegrees() : type.spreadDegrees();
        // Heat scales the extra spread linearly: full heat adds the whole heatSpreadDegrees to the
        // base.
        return base + heat(type, state, gameTime) * type.heatSpreadDegrees();
    }
}
