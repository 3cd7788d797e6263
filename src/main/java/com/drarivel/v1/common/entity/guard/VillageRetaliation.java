package com.drarivel.v1.common.entity.guard;

import com.drarivel.v1.common.registry.CherrySounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

/**
 * Watches damage dealt in the world: records players who hurt members of
 * a guarded village and sets that village's guards on them, and stops
 * guards from hurting those they may not.
 */
public final class VillageRetaliation {

    private VillageRetaliation() {
    }

    /** Registers the damage listeners. */
    public static void init() {
        // Both listeners return to the same event; observe never cancels, so its order with
        // spareFriends does not change whether a blow lands.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(VillageRetaliation::observe);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(VillageRetaliation::spareFriends);
    }

    /**
     * Cancels a blow dealt by a guard to someone it may not hurt, as
     * decided by {@link GuardVillagerEntity#mayHurt}.
     *
     * @return false to cancel the blow, true to leave it to everyone else
     */
    public static boolean spareFriends(final LivingEntity victim, final DamageSource source, final float amount) {
        // Blows with no guard as their source entity always pass.
        return !(source.getEntity() instanceof GuardVillagerEntity guard) || guard.mayHurt(victim);
    }

    /**
     * @return always true: this listener never cancels a blow.
     */
    public static boolean observe(final LivingEntity victim, final DamageSource source, final float amount) {
        // Client-side levels carry no ledger, so only the server records offences.
        if (!(victim.level() instanceof ServerLevel level)) {
            return true;
        }
        // getEntity is the responsible entity, so arrows and other projectiles fired by a player
        // also count.
        if (!(source.getEntity() instanceof ServerPlayer offender)) {
            return true;
        }
        // Thorns damage is not counted as an offence.
        if (source.is(DamageTypes.THORNS)) {
            return true;
        }
        if (!RetaliationRules.countsAsOffender(offender.isCreative(), offender.isSpectator())) {
            return true;
        }

        final Optional<BlockPos> anchor = anchorFor(level, victim);
        if (anchor.isEmpty()) {
            return true;
        }

        final VillageGuardLedger ledger = VillageGuardLedger.get(level);
        // Offences against an anchor with no ledger record are dropped; offend would return false
        // anyway.
        if (ledger.village(anchor.get()).isEmpty()) {
            return true; // not a guarded village
        }

        final boolean newIncident = ledger.offend(anchor.get(), offender.getUUID(), level.getGameTime());
        alertGuards(level, anchor.get(), offender, victim, newIncident);
        return true;
    }

    /**
     * Which village, if any, this victim answers to: a guard's own home,
     * or for villagers and iron golems the nearest guarded village.
     */
    static Optional<BlockPos> anchorFor(final ServerLevel level, final LivingEntity victim) {
        if (victim instanceof GuardVillagerEntity guard) {
            // A guard answers to its own home even if a nearer village exists.
            return guard.home();
        }
        if (victim instanceof Villager || victim instanceof IronGolem) {
            return VillageGuardLedger.get(level).nearestVillage(
                    victim.blockPosition(),
                    VillageScan.RADIUS
            );
        }
        return Optional.empty();
    }

    /**
     * Sets every loaded defender of {@code anchor} after the offender, and
     * sounds the horn when this is a new incident.
     */
    static void alertGuards(
            final ServerLevel level,
            final BlockPos anchor,
            final ServerPlayer offender,
            final LivingEntity victim,
            final boolean newIncident
    ) {
        // Only guards within 64 blocks of the anchor, alive and homed there, are set on the
        // offender; guards in unloaded chunks are not found.
        final List<GuardVillagerEntity> guards = new ArrayList<>(level.getEntitiesOfClass(
                GuardVillagerEntity.class,
                new AABB(anchor).inflate(RetaliationRules.ALERT_REACH),
                guard -> guard.isAlive() && guard.home().filter(anchor::equals).isPresent()
        ));

        for (final GuardVillagerEntity guard : guards) {
            guard.retaliateAgainst(offender);
        }

        // The empty check is required: hornGuard throws on an empty list.
        if (newIncident && !guards.isEmpty()) {
            soundHorn(level, hornGuard(guards, offender));
        }
    }

    /** The defender nearest the offender sounds the horn. */
    static GuardVillagerEntity hornGuard(final List<GuardVillagerEntity> guards, final ServerPlayer offender) {
        // orElseThrow relies on the caller passing a non-empty list.
        return guards.stream()
                .min(Comparator.comparingDouble(guard -> guard.distanceToSqr(offender)))
                .orElseThrow();
    }

    /** Plays the guard alert sound at the given guard. */
    static void soundHorn(final ServerLevel level, final GuardVillagerEntity at) {
        // A null player plays the sound to everyone nearby, including the offender.
        level.playSound(
                null,
                at.getX(), at.getEyeY(), at.getZ(),
                CherrySounds.GUARD_ALERT,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F
        );
    }
}
