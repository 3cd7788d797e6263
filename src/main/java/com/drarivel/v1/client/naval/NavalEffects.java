package com.drarivel.v1.client.naval;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.network.NavalTurretSyncPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * What a naval gun's report looks like on this client: a flash at the
 * muzzle, a shock ring, and a streak of tracer puffs down the range
 * to the impact.
 *
 * <p>One {@link NavalTurretSyncPayload} carries the whole salvo — every round's
 * muzzle and its impact — so this reconstructs the volley visually
 * without a per-round packet.
 */
public final class NavalEffects {

    /** Where the flash sits out from the muzzle. */
    static final double FLASH_AHEAD = 0.4;
    /** Where the shock ring sits out from the muzzle. */
    static final double BLAST_AHEAD = 1.2;
    /** Spacing between tracer puffs along the traverse. */
    static final double TRACER_SPACING = 1.5;
    /** Upper bound on tracer puffs per round, so a long range cannot flood the particles. */
    static final int TRACER_MAX = 120;

    private NavalEffects() {}

    /** Fire the report for {@code payload}'s salvo. */
    public static void salvo(ClientLevel level, NavalTurretSyncPayload payload) {
        // Pairs muzzles with impacts by index; if the lists differ in length, the extra entries
        // are dropped.
        int n = Math.min(payload.muzzles().size(), payload.impacts().size());
        for (int i = 0; i < n; i++) {
            Vec3 muzzle = payload.muzzles().get(i);
            Vec3 impact = payload.impacts().get(i);
            Vec3 line = impact.subtract(muzzle);
            double length = line.length();
            // Skips a round whose impact sits on its muzzle or whose distance is NaN or infinite,
            // since dividing by length would give a bad direction.
            if (length <= 1.0E-6 || !Double.isFinite(length)) continue;
            Vec3 along = line.scale(1.0 / length);

            Vec3 flash = muzzle.add(along.scale(FLASH_AHEAD));
            level.addParticle(CherryParticles.RAIL_FLASH, flash.x, flash.y, flash.z, 0.0, 0.0, 0.0);

            Vec3 blast = muzzle.add(along.scale(BLAST_AHEAD));
            level.addParticle(CherryParticles.RAIL_SHOCKWAVE, blast.x, blast.y, blast.z, 0.0, 0.0, 0.0);

            // Puffs are spaced 1.5 blocks apart, so a 30-block range gives 20 puffs; at 180 blocks
            // or more the count stays at 120.
            int count = (int) Math.min(TRACER_MAX, Math.floor(length / TRACER_SPACING));
            // Starts at k = 1 so no tracer sits on the muzzle, and the floor keeps every puff
            // short of the impact.
            for (int k = 1; k <= count; k++) {
                Vec3 p = muzzle.add(along.scale(k * TRACER_SPACING));
                level.addParticle(CherryParticles.RAIL_TRACER, p.x, p.y, p.z, 0.0, 0.0, 0.0);
            }
        }
    }
}
