package com.drarivel.v1.common.entity.guard;

/**
 * The pure arithmetic of guarded villages, free of server state so the
 * rules can be tested on their own: the guard quota, the village test,
 * the replenish clock and ghost detection.
 */
public final class VillageRules {

    private VillageRules() {
    }

    /** The smallest garrison. */
    public static final int MIN_GUARDS = 2;

    /** The garrison at its largest. */
    public static final int MAX_GUARDS = 4;

    /** Beds at which a village is worth three. */
    public static final int BEDS_FOR_THREE = 10;

    /** Beds at which a village is worth four, and is never worth more. */
    public static final int BEDS_FOR_FOUR = 20;

    /** How many misses mark a guard as gone. */
    public static final int GHOST_MISSES = 2;

    /** How long a village waits before replacing a guard: 6000 ticks of game time. */
    public static final long REPLENISH_TICKS = 6_000L;

    /** The number of guards a village is owed for its number of beds. */
    public static int quota(final int beds) {
        if (beds < BEDS_FOR_THREE) {
            return MIN_GUARDS;
        }
        // Beds 0 to 9 give 2 guards, 10 to 19 give 3, and 20 or more give 4.
        return beds < BEDS_FOR_FOUR ? 3 : MAX_GUARDS;
    }

    /** Vanilla's own verdict on the village, passed through. */
    public static boolean vanillaVillage(final boolean heartOfTheTown) {
        return heartOfTheTown;
    }

    /** Whether a bell is present at the anchor. */
    public static boolean hasBell(final boolean existsAtMeetingPoint) {
        return existsAtMeetingPoint;
    }

    public static boolean hasBeds(final int beds) {
        return beds >= 1;
    }

    public static boolean hasVillagers(final int villagers) {
        return villagers >= 1;
    }

    /** Whether the four judgements together make a guarded village. */
    public static boolean isVillage(
            final boolean vanillaVillage,
            final boolean hasBell,
            final int beds,
            final int villagers
    ) {
        // All four tests must hold; a bell with no beds or no villagers is not a village.
        return vanillaVillage(vanillaVillage)
                && hasBell(hasBell)
                && hasBeds(beds)
                && hasVillagers(villagers);
    }

    /** The number of guards to station: the bed quota for a village, otherwise none. */
    public static int stationing(final boolean stillAVillage, final int beds) {
        return stillAVillage ? quota(beds) : 0;
    }

    /**
     * Whether a village should get a replacement guard: it is a village,
     * is below its quota, and its replenish time has come.
     */
    public static boolean replenishDue(
            final boolean settled,
            final int stationed,
            final int quota,
            final long gameTime,
            final long nextReplenish
    ) {
        // The comparison is >=, so the clock is due on the very tick it names.
        return settled && stationed < quota && gameTime >= nextReplenish;
    }

    /**
     * The replenish clock after a guard is lost: a pending time still in
     * the future is kept, otherwise a fresh window starts from now.
     */
    public static long nextAfterLoss(final long gameTime, final long nextReplenish) {
        // A pending time is never pushed back: losing a guard at 1000 with 4000 pending keeps
        // 4000; with 500 pending it becomes 7000.
        return nextReplenish > gameTime ? nextReplenish : gameTime + REPLENISH_TICKS;
    }

    /** Only the loss of a rostered guard moves the clock. */
    public static boolean lossMovesClock(final boolean guardStood) {
        return guardStood;
    }

    /** The replenish clock after a replacement has spawned. */
    public static long nextAfterSpawn(final long gameTime) {
        return gameTime + REPLENISH_TICKS;
    }

    /** Whether accumulated misses settle that a guard is gone. */
    public static boolean ghostGone(final int misses) {
        // Two misses are needed, so one unlucky check never removes a guard.
        return misses >= GHOST_MISSES;
    }

    /**
     * Whether a miss counts: the guard was not found, and its last chunk
     * was ready enough to have shown it.
     */
    public static boolean countsAsMiss(final boolean live, final boolean chunkReady) {
        return !live && chunkReady;
    }

    /** How far, in chunks, a query of the given block radius can reach. */
    public static int poiReach(final int poiDistanceBlocks) {
        // The extra chunk covers a radius starting mid-chunk: 48 blocks gives 3 + 1 = 4 chunks.
        return Math.floorDiv(poiDistanceBlocks, 16) + 1;
    }

    /** Whether every chunk a query of the given radius can touch is loaded. */
    public static boolean squareLoaded(final ChunkCheck server, final int x, final int z, final int poiDistance) {
        final int reach = poiReach(poiDistance);
        // floorDiv keeps negative coordinates in the right chunk, e.g. -1 maps to chunk -1, not 0.
        final int centreX = Math.floorDiv(x, 16);
        final int centreZ = Math.floorDiv(z, 16);

        // The square spans 2 * reach + 1 chunks on a side, 9 by 9 for a radius of 48.
        for (int cx = centreX - reach; cx <= centreX + reach; cx++) {
            for (int cz = centreZ - reach; cz <= centreZ + reach; cz++) {
                if (!server.loaded(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the chunk at the given chunk coordinates is loaded. */
    public interface ChunkCheck {
        boolean loaded(int chunkX, int chunkZ);
    }
}
