package com.drarivel.v1.common.entity.guard;

import com.drarivel.v1.common.entity.CherryEntities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.SpawnUtil;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Stations and replenishes village guards. Runs off the level tick rather than any vanilla spawn hook, and
 * every decision is gated on {@link VillageRules}.
 *
 * <p>Polled every {@value #PERIOD} ticks. Each village is read off the
 * {@link VillageScan#nearestBell(ServerLevel, BlockPos) nearest bell} around a player, so only villages a
 * player is near are visited, and each bell at most once per poll.
 */
public final class GuardSpawner {

    /** How often every village is re-read, in ticks. */
    public static final int PERIOD = 200;

    /** Points tried before giving up. */
    public static final int SPAWN_ATTEMPTS = 20;

    /** Horizontal radius a guard may stand, in blocks. */
    public static final int SPAWN_XZ = 8;

    /** Vertical radius a guard may stand, in blocks. */
    public static final int SPAWN_Y = 6;

    /**
     * The consecutive unseen dips behind each missing guard, per live level. Kept beside the ledger rather
     * than in it: what counts as enough is {@link VillageRules#ghostGone(int)} — this only keeps the count.
     * Weak keys so an unloaded level is not held on to.
     */
    private static final Map<ServerLevel, Map<UUID, Miss>> MISSES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Consecutive dips where a loaded chunk did not hold a guard, and the {@code gameTime} of the last. */
    private record Miss(int count, long at) {}

    private GuardSpawner() {}

    public static void init() {
        // Registered at the end of each level tick, so every dimension is polled on its own game
        // time.
        ServerTickEvents.END_LEVEL_TICK.register(GuardSpawner::tick);
    }

    /**
     * Whether this level should staff villages at all: only while the tick rate runs normally and with
     * {@code spawnMobs} on.
     */
    static boolean enabled(ServerLevel level) {
        return level.tickRateManager().runsNormally() && level.getGameRules().get(GameRules.SPAWN_MOBS);
    }

    public static void tick(ServerLevel level) {
        if (!enabled(level)) return;
        long now = level.getGameTime();
        // Only game times that are exact multiples of PERIOD poll, for example 0, 200 and 400, so
        // a skipped tick skips that whole poll.
        if (now % PERIOD != 0) return;

        Set<BlockPos> visited = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            Optional<BlockPos> bell = VillageScan.nearestBell(level, player.blockPosition());
            // Keyed by an immutable copy so a mutable position cannot change its hash inside the
            // set; two players near the same bell visit it once per poll.
            if (bell.isPresent() && visited.add(bell.get().immutable())) visit(level, bell.get(), now);
        }
    }

    /**
     * Reads the village at {@code bell} and either stations its opening guards or replenishes a lost one.
     * The returned count is guards actually spawned.
     */
    public static int visit(ServerLevel level, BlockPos bell, long now) {
        Optional<VillageScan.Survey> surveyed = VillageScan.survey(level, bell);
        if (surveyed.isEmpty()) return 0;

        // The bell may belong to a village already ledgered elsewhere; the survey is then redone
        // at the anchor so beds and villagers come from the village the ledger knows.
        BlockPos anchor = villageAnchor(level, bell.immutable());
        if (!anchor.equals(bell)) {
            surveyed = VillageScan.survey(level, anchor);
            if (surveyed.isEmpty()) return 0;
        }
        VillageScan.Survey survey = surveyed.get();
        boolean village = VillageRules.isVillage(survey.vanillaVillage(), survey.bellPresent(),
                survey.beds(), survey.villagers());

        VillageGuardLedger ledger = VillageGuardLedger.get(level);
        // The ledger entry is opened before any spawn, so even if every spawn fails the village is
        // not opened again and later visits go the replenish way.
        if (ledger.village(anchor).isEmpty()) {
            // Nobody is stationed yet: open the village with its first guards.
            int stationing = VillageRules.stationing(village, survey.beds());
            if (stationing == 0) return 0;
            ledger.open(anchor, VillageRules.quota(survey.beds()), now);
            int spawned = 0;
            for (int i = 0; i < stationing; i++) {
                Optional<GuardVillagerEntity> guard = station(level, anchor);
                if (guard.isPresent()) {
                    ledger.enlist(anchor, guard.get().getUUID(), ChunkPos.pack(guard.get().blockPosition()));
                    spawned++;
                }
            }
            return spawned;
        }

        int alive = countAlive(level, ledger, anchor, now);
        // Read after countAlive, since guardLost may have struck guards from the roster.
        VillageGuardLedger.Village entry = ledger.village(anchor).orElseThrow();
        if (!VillageRules.replenishDue(village, alive, entry.quota(), now, entry.nextReplenish())) return 0;

        // A failed spawn leaves the ledger untouched, so a later visit tries again.
        Optional<GuardVillagerEntity> guard = station(level, anchor);
        if (guard.isEmpty()) return 0;
        ledger.replenished(anchor, guard.get().getUUID(), ChunkPos.pack(guard.get().blockPosition()), now);
        return 1;
    }

    /**
     * Counts the squad standing. A guard whose last chunk is not
     * {@link VillageScan#chunkReady(net.minecraft.server.level.ServerLevel, long) ready} is counted as alive
     * rather than lost. A guard missing from a loaded chunk collects one miss per game tick it is checked in,
     * and is written off only once {@link VillageRules#ghostGone} says so.
     */
    private static int countAlive(ServerLevel level, VillageGuardLedger ledger, BlockPos anchor, long now) {
        // The miss map is a plain HashMap, so it is only safe while it is touched from the server
        // thread of this level.
        Map<UUID, Miss> misses = MISSES.computeIfAbsent(level, live -> new HashMap<>());
        int alive = 0;
        for (VillageGuardLedger.Rostered rostered : ledger.village(anchor).orElseThrow().roster()) {
            UUID id = rostered.id();
            if (level.getEntity(id) instanceof GuardVillagerEntity guard && guard.isAlive()) {
                // Seeing the guard alive clears its misses, so only consecutive unseen checks ever
                // add up.
                misses.remove(id);
                alive++;
            } else if (!VillageRules.countsAsMiss(false, VillageScan.chunkReady(level, rostered.lastChunk()))) {
                alive++;
            } else {
                Miss prior = misses.get(id);
                // A second check in the same game tick reuses the prior miss, so a guard gains at
                // most one miss per tick however often it is counted.
                Miss miss = prior != null && prior.at() == now
                        ? prior
                        : new Miss(prior == null ? 1 : prior.count() + 1, now);

                if (VillageRules.ghostGone(miss.count())) {
                    // Missed often enough: strike it from the ledger.
                    misses.remove(id);
                    ledger.guardLost(anchor, id, now);
                } else {
                    // Not yet written off: keep the count and still treat it as standing.
                    misses.put(id, miss);
                    alive++;
                }
            }
        }
        return alive;
    }

    /**
     * The ledgered village a bell belongs to. A bell already in the ledger is its own anchor. Otherwise the
     * nearest ledgered village within 48 blocks claims it if that village still has its meeting point;
     * if not, the village has moved, so its entry and guards are relocated to this bell.
     */
    static BlockPos villageAnchor(ServerLevel level, BlockPos bell) {
        VillageGuardLedger ledger = VillageGuardLedger.get(level);
        if (ledger.village(bell).isPresent()) return bell;

        Optional<BlockPos> old = ledger.nearestVillage(bell, 48.0);
        if (old.isEmpty()) return bell;
        // A village that still has its meeting point keeps its old anchor and claims this bell, so
        // two bells within 48 blocks share one squad.
        if (level.getPoiManager().existsAtPosition(PoiTypes.MEETING, old.get())) return old.get();

        // After relocate the entry lives under the bell, so guard ids are read from the new key;
        // guards not loaded now keep their old binding.
        ledger.relocate(old.get(), bell);
        for (UUID id : ledger.village(bell).map(VillageGuardLedger.Village::guardIds).orElse(List.of())) {
            if (level.getEntity(id) instanceof GuardVillagerEntity guard) guard.bindToVillage(bell);
        }
        return bell;
    }

    /** One guard at a free spot, bound to the village before its gear is equipped. */
    private static Optional<GuardVillagerEntity> station(ServerLevel level, BlockPos anchor) {
        Optional<GuardVillagerEntity> guard = SpawnUtil.trySpawnMob(CherryEntities.GUARD_VILLAGER,
                EntitySpawnReason.EVENT, level, anchor, SPAWN_ATTEMPTS, SPAWN_XZ, SPAWN_Y, strategy(), true);
        guard.ifPresent(spawned -> {
            // Binding comes before equipGear so the gear step already sees the village anchor.
            spawned.bindToVillage(anchor);
            spawned.equipGear();
        });
        return guard;
    }

    /** The placement rule: the legacy iron-golem strategy. */
    static SpawnUtil.Strategy strategy() {
        return SpawnUtil.Strategy.LEGACY_IRON_GOLEM;
    }
}
