package com.drarivel.v1.client.sound;

import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.block.ResonanceCrucibleBlockEntity;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.item.ResonanceTuning;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/// Client audio for the regolith-core machines:
///
/// - **Resonance Crucible fusion** — a positional furnace roar that follows the
///   crucible for the whole fusion and ramps pitch with progress. Started from the
///   fusing tick hook; the loop stops itself once fusing ends or the block is gone.
/// - **Ultrasonic Cutter hum** — a positional hum bound to the *using player*
///   (so it follows them and is heard by others), gated on the synced
///   `isUsingItem`. Pitch follows the tuning needle; the hum gets louder and stardust
///   sprays off the aimed ore while the aim is inside the success band — the audible
///   extraction aid.
///
/// All world reads here run on the client thread.
public final class MachineSounds {
    /// Cutter hums within this many blocks of the listener are heard.
    static final double CUTTER_RANGE_SQ = 32.0 * 32.0;

    /// Ticks after a play request during which a loop is kept even before the sound engine
    /// reports it active.
    static final int ACCEPT_TICKS = 5;
    /**
     * Fusion loops keyed by packed block position, so one crucible never has two roars.
     */
    private static final Long2ObjectOpenHashMap<FusionLoop> FUSION = new Long2ObjectOpenHashMap<>();
    /**
     * Cutter hums keyed by player entity id, at most one per player.
     */
    private static final Int2ObjectOpenHashMap<CutterHum> CUTTERS = new Int2ObjectOpenHashMap<>();

    private MachineSounds() {
    }

    /// Wires the crucible "fusing" tick hook and the per-tick audio reconciliation; called
    /// once at client init.
    public static void init() {
        CherryClientHooks.crucibleFusingTick = MachineSounds::fusing;
        ClientTickEvents.END_CLIENT_TICK.register(MachineSounds::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FUSION.clear();
            CUTTERS.clear();
        });
    }

    /// Starts (or lets keep running) a fusion roar for a fusing crucible. The roar's pitch
    /// is re-derived from progress each tick by the loop itself; this hook only makes sure
    /// one is playing.
    static void fusing(ResonanceCrucibleBlockEntity crucible) {
        // Skipping an existing key makes this hook cheap to call every fusing tick; the entry is
        // removed by tick() once the loop stops, and the next fusing tick starts a new one.
        if (crucible.getLevel() == null || FUSION.containsKey(crucible.getBlockPos().asLong())) {
            return;
        }
        FusionLoop loop = new FusionLoop(crucible, crucible.getLevel().getGameTime());
        FUSION.put(crucible.getBlockPos().asLong(), loop);
        Minecraft.getInstance().getSoundManager().play(loop);
    }

    /// Reconciles every machine loop against its source once per client tick.
    private static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        LocalPlayer self = minecraft.player;
        if (level == null || self == null) {
            // Leaving a world clears the maps so loops tied to the old world's objects are not
            // kept.
            FUSION.clear();
            CUTTERS.clear();
            return;
        }
        SoundManager sounds = minecraft.getSoundManager();
        long now = level.getGameTime();
        // Drop loops that stopped, or that the sound engine still doesn't report active after
        // the grace period; the next fusing/cutting tick re-adds them.
        FUSION.values().removeIf(fusion -> fusion.isStopped()
            || now - fusion.bornAt > ACCEPT_TICKS && !sounds.isActive(fusion));
        CUTTERS.values().removeIf(cutter -> cutter.isStopped()
            || now - cutter.bornAt > ACCEPT_TICKS && !sounds.isActive(cutter));

        for (AbstractClientPlayer player : level.players()) {
            // The negated comparison keeps a NaN distance counting as in range. Players already
            // hummed are skipped, and a hum that walks out of range is not stopped here; it keeps
            // going until its own tick stops it.
            if (usingCutter(player)
                && !(player.distanceToSqr(self) > CUTTER_RANGE_SQ)
                && !CUTTERS.containsKey(player.getId())) {
                CutterHum hum = new CutterHum(player, now);
                CUTTERS.put(player.getId(), hum);
                sounds.play(hum);
            }
        }
    }

    /// Whether the player is actively using a held Ultrasonic Cutter (the synced condition).
    static boolean usingCutter(Player player) {
        return player.isUsingItem() && player.getUseItem().is(CherryItems.ULTRASONIC_CUTTER);
    }

    /// The regolith-core ore block under the player's crosshair within interaction range,
    /// or `null`.
    public static @Nullable BlockPos aimedOre(Player player) {
        // Passing false means fluids are not hit, so the pick looks through water and lava to the
        // block behind them.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        return hit instanceof BlockHitResult blockHit
            && hit.getType() == HitResult.Type.BLOCK
            && player.level().getBlockState(blockHit.getBlockPos()).is(LunarBlocks.REGOLITH_CORE_ORE)
            ? blockHit.getBlockPos() : null;
    }

    /// A continuous furnace roar bound to one crucible; pitch and presence both re-checked
    /// every tick against the live block entity.
    static final class FusionLoop extends AbstractTickableSoundInstance {
        private final ResonanceCrucibleBlockEntity crucible;
        /// The level-time this play was requested — see [#ACCEPT_TICKS].
        final long bornAt;

        FusionLoop(ResonanceCrucibleBlockEntity crucible, long bornAt) {
            super(CherrySounds.CRUCIBLE_FUSION_LOOP.value(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
            this.crucible = crucible;
            this.bornAt = bornAt;
            looping = true;
            delay = 0;
            volume = 1.0F;
            BlockPos pos = crucible.getBlockPos();
            x = pos.getX() + 0.5;
            // The roar sits on the crucible's top face at its centre.
            y = pos.getY() + 1.0;
            z = pos.getZ() + 0.5;
            pitch = 0.8F;
        }

        @Override
        public void tick() {
            if (crucible.isRemoved() || !crucible.isFusing()) {
                stop();
                return;
            }
            // Pitch runs from 0.8 at no progress to 1.4 at full progress; progress above 1 is
            // capped.
            pitch = 0.8F + 0.6F * Math.min(1.0F, crucible.fusionProgress(0.0F));
        }
    }

    /// A player-anchored cutter hum; stops itself when the player stops using the tool or
    /// the entity is removed.
    static final class CutterHum extends AbstractTickableSoundInstance {
        private final Player player;
        /// The level-time this play was requested — see [MachineSounds#ACCEPT_TICKS].
        final long bornAt;

        CutterHum(Player player, long bornAt) {
            super(CherrySounds.CUTTER_HUM.value(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.player = player;
            this.bornAt = bornAt;
            looping = true;
            delay = 0;
            volume = 0.5F;
            x = player.getX();
            // Anchored at eye height so the hum comes from the tool user's head.
            y = player.getEyeY();
            z = player.getZ();
        }

        @Override
        public void tick() {
            if (player.isRemoved() || !usingCutter(player)) {
                stop();
                return;
            }
            x = player.getX();
            y = player.getEyeY();
            z = player.getZ();
            long gameTime = player.level().getGameTime();
            // Pitch follows the needle frequency, scaled against 24 kHz.
            pitch = (float) (ResonanceTuning.needleKhz(gameTime) / ResonanceTuning.CENTER_KHZ);
            // Loud inside the band around the aimed ore's frequency; quiet otherwise.
            BlockPos ore = aimedOre(player);
            // The band is within 0.4 kHz either side of the ore's frequency, on the same game time
            // as the needle.
            boolean inBand = ore != null && Math.abs(ResonanceTuning.errorKhz(ore, gameTime)) <= ResonanceTuning.TOLERANCE_KHZ;
            volume = inBand ? 0.95F : 0.5F;
            if (inBand) {
                // A stardust particle off the aimed ore each tick while the needle holds the band.
                player.level().addParticle(CherryParticles.STARDUST,
                    ore.getX() + 0.5 + (player.getRandom().nextDouble() - 0.5) * 0.9,
                    ore.getY() + 0.5 + (player.getRandom().nextDouble() - 0.5) * 0.9,
                    ore.getZ() + 0.5 + (player.getRandom().nextDouble() - 0.5) * 0.9,
                    0.0, 0.02, 0.0);
            }
        }
    }
}
