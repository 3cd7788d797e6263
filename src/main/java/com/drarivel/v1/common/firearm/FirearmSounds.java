package com.drarivel.v1.common.firearm;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.registry.CherrySounds;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The C-Firearm sound dispatch: per-gun fire sounds chosen by type id, with the CR-14's as the fallback for
 * guns without one, the fire volume per gun, and the handling sound helpers.
 */
public final class FirearmSounds {
    /** Suppressed fire volume. */
    public static final float SUPPRESSED_VOLUME = 0.5F;

    /** Every non-fire handling sound: magazine out/in, bolt release, draw, dry fire. */
    public static final float HANDLING_VOLUME = 0.8F;

    /** Ticks from the last shot to the cycle sound. */
    public static final int CYCLE_SOUND_TICKS = 4;

    /** The magazine-in sound's point in the reload, as a fraction of the reload duration. */
    public static final double MAG_IN_FRACTION = 0.65;

    /** Ticks before the end of an empty reload at which the bolt release sounds. */
    public static final int BOLT_RELEASE_LEAD_TICKS = 5;

    private FirearmSounds() {
    }

    /**
     * Concurrent set so the once-per-type warning stays single even if fire is reached from more
     * than one thread.
     */
    private static final Set<String> MISSING_LOGGED = ConcurrentHashMap.newKeySet();

    /** The gun's own fire sound, or null if it has none. */
    public static @Nullable Holder<SoundEvent> fireOrNull(FirearmType type) {
        // Type ids are matched exactly; an id not listed here falls back in fire.
        return switch (type.id()) {
            case "cr14" -> CherrySounds.CR14_FIRE;
            case "cp9" -> CherrySounds.CP9_FIRE;
            case "cs50" -> CherrySounds.CS50_FIRE;
            case "cx12" -> CherrySounds.CX12_FIRE;
            case "c_pistol" -> CherrySounds.C_PISTOL_FIRE;
            default -> null;
        };
    }

    /** Fire playback: the gun's own sound, or the CR-14's as a fallback (logged once per type). */
    public static Holder<SoundEvent> fire(FirearmType type) {
        Holder<SoundEvent> sound = fireOrNull(type);
        if (sound != null) {
            return sound;
        }
        // add returns true only the first time for an id, so each missing type is warned about
        // once per run.
        if (MISSING_LOGGED.add(type.id())) {
            CherryMod.LOGGER.warn("Cherry firearm: no fire sound for {}; playing the CR-14's", type.id());
        }
        return CherrySounds.CR14_FIRE;
    }

    /** Fire volume per firearm: suppressed is uniform; loud reports vary by gun. */
    public static float fireVolume(FirearmType type) {
        // Suppression is checked first and overrides any per-gun loud volume.
        if (type.suppressed()) {
            return SUPPRESSED_VOLUME;
        }
        return switch (type.id()) {
            case "cs50" -> 8.0F;
            case "cx12" -> 5.0F;
            case "cp9" -> 4.0F;
            // Ids without their own entry, including the CR-14, use 6.0.
            default -> 6.0F;
        };
    }

    /** The cycle sound: pump for pump actions, bolt otherwise. */
    public static Holder<SoundEvent> cycle(FirearmType type) {
        return type.action() == FirearmType.Action.PUMP ? CherrySounds.FIREARM_PUMP : CherrySounds.FIREARM_BOLT;
    }

    /** A sound at the player's eye, heard by everyone nearby except the player. */
    public static void playToOthers(ServerPlayer player, Holder<SoundEvent> sound, float volume) {
        // Pitch varies over [0.96, 1.04) so repeated shots do not sound identical.
        float pitch = 0.96F + player.getRandom().nextFloat() * 0.08F;
        // Passing the player as the source excludes them from hearing it; play passes null so the
        // player hears too.
        player.level().playSound(player, player.getX(), player.getEyeY(), player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** A sound at the player's eye, heard by everyone nearby including the player. */
    public static void play(ServerPlayer player, Holder<SoundEvent> sound, float volume) {
        float pitch = 0.96F + player.getRandom().nextFloat() * 0.08F;
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** A sound from a world position. */
    public static void playAt(ServerLevel level, Vec3 at, Holder<SoundEvent> sound, SoundSource source,
                              float volume, RandomSource random) {
        float pitch = 0.96F + random.nextFloat() * 0.08F;
        level.playSound(null, at.x, at.y, at.z, sound, source, volume, pitch);
    }
}
