package com.drarivel.v1.common.entity.guard;

import com.drarivel.v1.CherryMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent record of guarded villages: their guard rosters, replenish
 * clocks and the players each village holds a grudge against.
 */
public final class VillageGuardLedger extends SavedData {

    /**
     * A guard on a village's roster.
     *
     * @param id        the guard
     * @param lastChunk the packed chunk position it was last seen in
     */
    public record Rostered(UUID id, long lastChunk) {
        public static final Codec<Rostered> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Rostered::id),
                Codec.LONG.fieldOf("last_chunk").forGetter(Rostered::lastChunk)
        ).apply(i, Rostered::new));
    }

    /**
     * A player who has assaulted a village.
     *
     * @param player who offended
     * @param until  the game time the offence stays active until
     */
    public record Offence(UUID player, long until) {
        public static final Codec<Offence> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(Offence::player),
                Codec.LONG.fieldOf("until").forGetter(Offence::until)
        ).apply(i, Offence::new));
    }

    /**
     * One guarded village, keyed by its anchor position.
     *
     * <p>{@code nextReplenish} is a game-time timestamp compared with
     * {@code >=}, not a per-tick countdown.
     *
     * @param offenders players this village has caught assaulting it
     */
    public record Village(
            BlockPos anchor,
            int quota,
            List<Rostered> roster,
            long nextReplenish,
            List<Offence> offenders
    ) {
        public static final Codec<Village> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("anchor").forGetter(Village::anchor),
                Codec.INT.fieldOf("quota").forGetter(Village::quota),
                Rostered.CODEC.listOf().fieldOf("roster").forGetter(Village::roster),
                Codec.LONG.fieldOf("next_replenish").forGetter(Village::nextReplenish),
                Offence.CODEC.listOf().fieldOf("offenders").forGetter(Village::offenders)
        ).apply(i, Village::new));

        public Village {
            // The map is keyed by anchor, so a mutable position here could change after insertion
            // and lose its entry.
            anchor = anchor.immutable();
            // Copies freeze the lists, so a record handed out by the ledger can never change its
            // stored roster or offenders; every edit goes through a new Village and put.
            roster = List.copyOf(roster);
            offenders = List.copyOf(offenders);
        }

        /** The guard ids, without their last seen chunks. */
        public List<UUID> guardIds() {
            return roster.stream().map(Rostered::id).toList();
        }
    }

    public static final Codec<VillageGuardLedger> CODEC = RecordCodecBuilder.create(i -> i.group(
            Village.CODEC.listOf().fieldOf("villages").forGetter(VillageGuardLedger::savedVillages)
    ).apply(i, VillageGuardLedger::new));

    public static final SavedDataType<VillageGuardLedger> TYPE = new SavedDataType<>(
            CherryMod.id("village_guards"),
            VillageGuardLedger::new,
            CODEC,
            null
    );

    /**
     * A TreeMap orders villages by position, so saved output and the iteration of homeOf and
     * nearestVillage follow a fixed order rather than hash order.
     */
    private final Map<BlockPos, Village> villages = new TreeMap<>();

    public VillageGuardLedger() {
    }

    /**
     * Loading with two villages on the same anchor keeps the later one, since put replaces by key.
     */
    VillageGuardLedger(final List<Village> loaded) {
        for (final Village village : loaded) {
            villages.put(village.anchor(), village);
        }
    }

    public static VillageGuardLedger get(final ServerLevel level) {
        // Creates and registers an empty ledger on first use, so callers never receive null.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Optional<Village> village(final BlockPos anchor) {
        return Optional.ofNullable(villages.get(anchor));
    }

    /** An immutable snapshot of every village. */
    public Collection<Village> villages() {
        // Callers get a snapshot; removing or adding villages afterwards does not change it.
        return List.copyOf(villages.values());
    }

    // ------------------------------------------------------------ intake

    /**
     * Open the books on a freshly surveyed village, or return the record
     * that already exists.
     *
     * @param now the game tick, which the replenish clock starts from
     */
    public Village open(final BlockPos anchor, final int quota, final long now) {
        // Reopening keeps the stored quota and clock; a new quota argument is ignored for a known
        // anchor.
        final Village existing = villages.get(anchor);
        if (existing != null) {
            return existing;
        }

        // The clock starts at now, so replenishDue is already true for a fresh village at its
        // first check.
        final Village created = new Village(anchor, quota, List.of(), now, List.of());
        put(created);
        return created;
    }

    /**
     * A guard has come on the books for this village.
     *
     * @param chunk the chunk it is standing in when taken on
     */
    public void enlist(final BlockPos anchor, final UUID guard, final long chunk) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return;
        }
        // Enlisting keeps the replenish clock unchanged, unlike replenished; enlisting a guard
        // already on the roster only updates its chunk.
        put(withRoster(village, rostered(village.roster(), guard, chunk), village.nextReplenish()));
    }

    /**
     * A guard is gone from this village, for whatever reason.
     *
     * <p>Losing a rostered guard moves the replenish clock as decided by
     * {@link VillageRules#nextAfterLoss}. Returns whether the guard was
     * on the books at all.
     */
    public boolean guardLost(final BlockPos anchor, final UUID guard, final long now) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return false;
        }

        final List<Rostered> roster = new ArrayList<>(village.roster());
        // removeIf drops every entry with this id, so a duplicate entry would also go.
        final boolean wasRostered = roster.removeIf(entry -> entry.id().equals(guard));

        long nextReplenish = village.nextReplenish();
        // Only the loss of a rostered guard touches the clock.
        if (VillageRules.lossMovesClock(wasRostered)) {
            nextReplenish = VillageRules.nextAfterLoss(now, nextReplenish);
        }

        // Skips the write, and so the dirty flag, when nothing changed.
        if (wasRostered || nextReplenish != village.nextReplenish()) {
            put(withRoster(village, roster, nextReplenish));
        }
        return wasRostered;
    }

    /**
     * Credit a live replacement, and schedule the next one.
     *
     * @param chunk the chunk it now walks — see {@link #enlist}
     */
    public void replenished(final BlockPos anchor, final UUID guard, final long chunk, final long now) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return;
        }
        // A replacement restarts the window from now, e.g. now 12000 gives 18000, whatever was
        // pending before.
        put(withRoster(
                village,
                rostered(village.roster(), guard, chunk),
                VillageRules.nextAfterSpawn(now)
        ));
    }

    /**
     * Update the chunk a rostered guard was last seen in.
     *
     * <p>Unchanged means no write.
     */
    public void sighted(final BlockPos anchor, final UUID guard, final long chunk) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return;
        }

        // Only an existing entry is updated; an id not on the roster is ignored rather than added.
        for (final Rostered entry : village.roster()) {
            if (!entry.id().equals(guard)) {
                continue;
            }
            if (entry.lastChunk() != chunk) {
                put(withRoster(village, rostered(village.roster(), guard, chunk), village.nextReplenish()));
            }
            return;
        }
    }

    /**
     * Linear scan over every roster; returns the first village found if the id is on several.
     */
    public Optional<BlockPos> homeOf(final UUID guard) {
        for (final Village village : villages.values()) {
            for (final Rostered entry : village.roster()) {
                if (entry.id().equals(guard)) {
                    return Optional.of(village.anchor());
                }
            }
        }
        return Optional.empty();
    }

    // -------------------------------------------------------- relocation

    /**
     * Move a village's whole record from one anchor to another.
     */
    public void relocate(final BlockPos from, final BlockPos to) {
        if (from.equals(to)) {
            return;
        }

        // Removing before put means a relocation onto an occupied anchor overwrites that village's
        // record.
        final Village village = villages.remove(from);
        if (village == null) {
            return;
        }
        put(new Village(
                to,
                village.quota(),
                village.roster(),
                village.nextReplenish(),
                village.offenders()
        ));
    }

    // -------------------------------------------------------- retaliation

    /**
     * Record an assault on this village by {@code player}, extending any
     * offence they already have. Expired offences of other players are
     * dropped.
     *
     * @return whether this began a new incident, and so should be heard
     */
    public boolean offend(final BlockPos anchor, final UUID player, final long now) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return false;
        }

        // Long.MIN_VALUE marks a player with no prior offence for untilAfter and isNewIncident.
        long previous = Long.MIN_VALUE;
        final List<Offence> kept = new ArrayList<>();
        for (final Offence offence : village.offenders()) {
            if (offence.player().equals(player)) {
                previous = offence.until();
                continue; // merged, not duplicated
            }
            // Expired offences of other players are pruned here, so the list only shrinks on an
            // assault.
            if (RetaliationRules.active(offence.until(), now)) {
                kept.add(offence);
            }
        }
        // The offender's entry is always re-added at the end, even when previous had expired.
        kept.add(new Offence(player, RetaliationRules.untilAfter(previous, now)));

        put(new Village(
                village.anchor(),
                village.quota(),
                village.roster(),
                village.nextReplenish(),
                kept
        ));
        return RetaliationRules.isNewIncident(previous, now);
    }

    /** Whether a player has an active offence against this village. */
    public boolean isOffender(final BlockPos anchor, final UUID player, final long now) {
        final Village village = villages.get(anchor);
        if (village == null) {
            return false;
        }
        for (final Offence offence : village.offenders()) {
            if (offence.player().equals(player) && RetaliationRules.active(offence.until(), now)) {
                return true;
            }
        }
        return false;
    }

    /** Every player with an active offence against this village. */
    public List<UUID> activeOffenders(final BlockPos anchor, final long now) {
        final Village village = villages.get(anchor);
        if (village == null || village.offenders().isEmpty()) {
            return List.of();
        }
        return village.offenders().stream()
                .filter(offence -> RetaliationRules.active(offence.until(), now))
                .map(Offence::player)
                .toList();
    }

    /** The nearest village anchor within {@code reach}, by distance. */
    public Optional<BlockPos> nearestVillage(final BlockPos pos, final double reach) {
        BlockPos best = null;
        // Comparing squared distances avoids a square root; a village exactly at reach still
        // counts.
        double bestDistance = reach * reach;
        for (final BlockPos anchor : villages.keySet()) {
            final double d = anchor.distSqr(pos);
            // Strict less-than on later anchors keeps the first found on a tie, in TreeMap order.
            if (d <= bestDistance && (best == null || d < bestDistance)) {
                best = anchor;
                bestDistance = d;
            }
        }
        return Optional.ofNullable(best);
    }

    // ----------------------------------------------------------- removal

    /** Remove a village from the ledger. */
    public void forget(final BlockPos anchor) {
        // Marks dirty only when something was actually removed.
        if (villages.remove(anchor) != null) {
            setDirty();
        }
    }

    List<Village> savedVillages() {
        return List.copyOf(villages.values());
    }

    // ---------------------------------------------------------- internals

    private void put(final Village village) {
        villages.put(village.anchor(), village);
        setDirty();
    }

    private static List<Rostered> rostered(final List<Rostered> roster, final UUID guard, final long chunk) {
        // Capacity is one more than the roster for the append case.
        final List<Rostered> updated = new ArrayList<>(roster.size() + 1);
        boolean replaced = false;

        for (final Rostered entry : roster) {
            if (entry.id().equals(guard)) {
                updated.add(new Rostered(guard, chunk));
                replaced = true;
            } else {
                updated.add(entry);
            }
        }
        // Appends only if the id was not present, so the roster never gains a duplicate through
        // this path.
        if (!replaced) {
            updated.add(new Rostered(guard, chunk));
        }
        return updated;
    }

    private static Village withRoster(
            final Village village,
            final List<Rostered> roster,
            final long nextReplenish
    ) {
        return new Village(
                village.anchor(),
                village.quota(),
                roster,
                nextReplenish,
                village.offenders()
        );
    }
}
