package com.drarivel.v1.common.item;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.entity.DimensionalCleaveEntity;
import com.drarivel.v1.common.entity.boss.LunarisRelics;
import com.drarivel.v1.common.registry.CherryDamageTypes;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.registry.CherryTags;
import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Dimensional Cleave — the Overdrive held-weapon special: hold use to
 * charge, release to sweep a cross-shaped beam along up to
 * {@link CleaveGeometry#RANGE} blocks and strike every enemy in the slash.
 *
 * <p>Charging is cancellable. Releasing below {@link #CHARGE_TICKS} fizzles
 * free of cost; a full or longer charge spends {@link #ENERGY_COST} cosmic
 * energy and applies {@link #COOLDOWN_TICKS} of cooldown.
 *
 * <p>Geometry lives in {@link CleaveGeometry}.
 */
public final class DimensionalCleave {

    /** Use duration of the held charge, in ticks. */
    public static final int USE_DURATION = 72000;
    /** Ticks of charge for a full attack. */
    public static final int CHARGE_TICKS = 20;
    /** Cosmic energy a charged release spends. */
    public static final int ENERGY_COST = 100;
    /** Cooldown a charged release applies, in ticks. */
    public static final int COOLDOWN_TICKS = 60;
    /** Multiplier on the wielder's attack damage. */
    public static final double DAMAGE_MULTIPLIER = 3.0;

    /** Mid-charge flag. Weak keys: a removed player's entry vanishes. */
    private static final Map<Player, Boolean> CHARGING =
            new MapMaker().weakKeys().makeMap();

    /**
     * Static helpers only; never instantiated.
     */
    private DimensionalCleave() {
    }

    /** A tagged cleave weapon that is overdriven. */
    public static boolean isCleaveWeapon(ItemStack stack) {
        // Both conditions must hold, so a tagged weapon that is not overdriven never cleaves.
        return stack.is(CherryTags.CLEAVE_WEAPONS) && OverdriveEngine.isOverdriven(stack);
    }

    /** Whether a player may open the charge right now. */
    public static boolean canCharge(Player player, ItemStack stack) {
        // These checks mirror the ones in release, so a charge is only opened when a release could
        // pay for it.
        if (player.isSpectator() || !isCleaveWeapon(stack)) {
            return false;
        }
        OverdriveState state = stack.get(CherryDataComponents.OVERDRIVE_STATE);
        return state != null
                && state.cosmicEnergy() >= ENERGY_COST
                && !player.getCooldowns().isOnCooldown(stack);
    }

    public static void beginCharge(Player player) {
        // The value is ignored; only the key's presence marks a live charge.
        CHARGING.put(player, true);
    }

    public static void cancelCharge(Player player) {
        CHARGING.remove(player);
    }

    public static boolean isCharging(LivingEntity entity) {
        return entity instanceof Player player && CHARGING.containsKey(player);
    }

    /** Ends the charge; true when it was live. */
    public static boolean endCharge(Player player) {
        // Removing twice returns false the second time, so a release is resolved only once per
        // charge.
        return CHARGING.remove(player) != null;
    }

    /** The cleave hit for a base melee hit. */
    public static double damageFor(double attackDamage) {
        // The base hit is tripled: an attack damage of 7 gives 21.
        return attackDamage * DAMAGE_MULTIPLIER;
    }

    /**
     * One tick of the charge — the opening chime and, once the charge is
     * full, a spark gather.
     */
    public static void chargeTick(ServerLevel level, Player player, int ticksUsed) {
        // The chime plays once, on the first tick. The sparks fire exactly at tick 20 and do not
        // repeat on longer holds.
        if (ticksUsed == 1) {
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    CherrySounds.OVERDRIVE_CLEAVE_CHARGE.value(), SoundSource.PLAYERS, 1f, 1f);
        }
        if (ticksUsed == CHARGE_TICKS) {
            level.sendParticles(CherryParticles.CLEAVE_SPARK,
                    player.getX(), player.getEyeY() - 0.3, player.getZ(),
                    16, 0.4, 0.4, 0.4, 0.05);
        }
    }

    /**
     * Resolves the release: sweeps the cleave volume, spends the energy and
     * cooldown, and spawns the beam's visible life.
     *
     * @return how many mobs the slash struck
     */
    public static int release(ServerLevel level, Player player, ItemStack stack,
                              int heldTicks) {
        OverdriveState state = stack.get(CherryDataComponents.OVERDRIVE_STATE);
        // Every condition is checked again at release, since energy, state or cooldown may change
        // during the charge. Failing any check costs nothing.
        if (heldTicks < CHARGE_TICKS || state == null || !state.active()
                || state.cosmicEnergy() < ENERGY_COST
                || player.getCooldowns().isOnCooldown(stack)) {
            return 0;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f).normalize();
        // The cross product of look with world up is zero when looking straight up or down, so it
        // needs the fallback below.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0e-6) {
            // Looking straight up/down: any horizontal right will do.
            right = Vec3.directionFromRotation(0f, player.getYRot() + 90f);
        }
        right = right.normalize();
        // Right and up are made orthonormal to look, as CleaveGeometry.hits requires.
        Vec3 up = right.cross(look).normalize();

        DamageSource source = CherryDamageTypes.source(
                level, CherryDamageTypes.DIMENSIONAL_CLEAVE, player, player);
        // With a Coreshard, an attack damage of 7 gives 7 * 3 * 1.5 = 31.5.
        float damage = (float) (damageFor(player.getAttributeValue(Attributes.ATTACK_DAMAGE))
                * (LunarisRelics.carriesCoreshard(player)
                        ? LunarisRelics.CORESHARD_SKILL : 1)); // Coreshard of Lunaris amplifies the release

        // The query box is a coarse pre-filter: the beam's extent padded by the widest arm plus 2
        // blocks of room for entity size. The exact test is hits.
        AABB sweep = new AABB(eye, eye.add(look.scale(CleaveGeometry.RANGE))).inflate(CleaveGeometry.ARM_FAR + 2.0);
        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sweep,
                entity -> entity instanceof Enemy && entity.isAlive() && entity != player)) {
            Vec3 centre = target.getBoundingBox().getCenter();
            Vec3 relative = centre.subtract(eye);
            // Half of the larger hitbox dimension is used as forgiveness, so large mobs are caught
            // by their edges.
            double radius = Math.max(target.getBbWidth(), target.getBbHeight()) / 2.0;
            if (CleaveGeometry.hits(look.x, look.y, look.z,
                    up.x, up.y, up.z,
                    relative.x, relative.y, relative.z, radius)) {
                // Only hits the target actually accepts are counted.
                if (target.hurtServer(level, source, damage)) {
                    hits++;
                }
            }
        }

        // Energy and cooldown are spent even when nothing was struck.
        stack.set(CherryDataComponents.OVERDRIVE_STATE,
                state.withCosmicEnergy(state.cosmicEnergy() - ENERGY_COST));
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                CherrySounds.OVERDRIVE_CLEAVE_RELEASE.value(), SoundSource.PLAYERS, 1.5f, 1f);
        DimensionalCleaveEntity.spawn(level, player);

        // The visible slash: sparks tracing the blade and its cross.
        sparks(level, eye, look, right, up);
        return hits;
    }

    private static void sparks(ServerLevel level, Vec3 eye, Vec3 look,
                               Vec3 right, Vec3 up) {
        // The spark rings sit at 2.0, 4.5, ... 24.5, which is 10 rings. Each marks the four arm
        // tips at that distance.
        for (double along = 2.0; along <= CleaveGeometry.RANGE; along += 2.5) {
            Vec3 centre = eye.add(look.scale(along));
            double arm = CleaveGeometry.armLength(along);
            for (Vec3 tip : new Vec3[]{right.scale(arm), right.scale(-arm), up.scale(arm), up.scale(-arm)}) {
                level.sendParticles(CherryParticles.CLEAVE_SPARK,
                        centre.x + tip.x, centre.y + tip.y, centre.z + tip.z,
                        2, 0.1, 0.1, 0.1, 0.01);
            }
            level.sendParticles(CherryParticles.SAKURA_AFTERIMAGE,
                    centre.x, centre.y, centre.z, 1, 0.2, 0.2, 0.2, 0.0);
        }
    }
}
