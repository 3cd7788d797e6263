package com.drarivel.v1.client.sound;

import com.drarivel.v1.client.aircraft.AircraftCockpit;
import com.drarivel.v1.client.aircraft.AircraftHudState;
import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.aircraft.AircraftControls;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.aircraft.AircraftSoundRules;
import com.drarivel.v1.common.aircraft.AircraftTypes;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/// Aircraft audio for the client: a per-aircraft engine loop (scaled by throttle and
/// pitched by airspeed) that follows its aircraft, an afterburner loop for
/// [AircraftTypes#AEGIS_X], landing gear-motor and flap-motor one-shots from observed
/// synced actuator state (so it also rings for other players' aircraft), a missile motor
/// loop, a radar-lock tone from the HUD lock phase, and the Aegis sonic boom.
public final class AircraftSounds {
    /// One tick's world-volume change for an engine loop (≈0.5 s full fade).
    static final float VOLUME_STEP = 0.1F;

    /// One tick's engine-loop pitch change.
    static final float PITCH_STEP = 0.05F;

    /// Afterburner loop target volume.
    static final float AFTERBURNER_VOLUME = 0.9F;

    /// Sonic-boom volume: carries far.
    static final float BOOM_VOLUME = 6.0F;

    /// Ticks after a play request during which a loop counts as sounding even before the
    /// sound engine reports it active.
    ///
    /// @see #sounding
    static final int ACCEPT_TICKS = 5;
    /**
     * Engine state per aircraft entity id; entries for removed aircraft or aircraft from another
     * level are pruned at the start of each aircraft tick.
     */
    private static final Int2ObjectOpenHashMap<Engine> ENGINES = new Int2ObjectOpenHashMap<>();
    /**
     * Missile motor loops by missile entity id; an entry is dropped once its loop stops sounding,
     * so a missile that burns again gets a new loop.
     */
    private static final Int2ObjectOpenHashMap<Follow> MOTORS = new Int2ObjectOpenHashMap<>();
    /**
     * The single radar-lock tone, or null when none is playing; only tickLock replaces it.
     */
    private static @Nullable UiLoop lock;
    /**
     * The phase the current tone was started for; compared against the wanted phase so a steady
     * phase does not restart the tone every tick.
     */
    private static AircraftSoundRules.LockSound lockSound = AircraftSoundRules.LockSound.NONE;

    private AircraftSounds() {
    }

    /// Whether a loop counts as sounding: it is not stopped and is either still within
    /// [#ACCEPT_TICKS] of its play request or reported active by the sound engine.
    static boolean sounding(
        @Nullable AbstractTickableSoundInstance loop,
        long bornAt, SoundManager sounds, long now
    ) {
        // The grace window covers the ticks between play() and the engine reporting the instance
        // active; without it a new loop would be judged dead and replaced each tick.
        return loop != null && !loop.isStopped()
            && (now - bornAt <= ACCEPT_TICKS || sounds.isActive(loop));
    }

    /// Whether this aircraft's engine loop is currently audible.
    public static boolean engineSounding(AircraftEntity aircraft) {
        Engine engine = ENGINES.get(aircraft.getId());
        // Unlike sounding, this has no grace window: a loop requested this tick reads as not
        // audible.
        return engine != null && engine.main != null && !engine.main.isStopped()
            && Minecraft.getInstance().getSoundManager().isActive(engine.main);
    }

    /// Wires the per-aircraft and per-missile tick hooks and the radar-lock tone; called once at client init.
    public static void init() {
        CherryClientHooks.aircraftClientTick = AircraftSounds::tick;
        CherryClientHooks.missileClientTick = AircraftSounds::missileTick;
        // Runs at end of client tick, after entity ticks have updated the HUD radar phase for this
        // tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> tickLock());
        // Disconnect drops all references; the loops stop on their own because nothing feeds them
        // any more and their entities are gone.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ENGINES.clear();
            MOTORS.clear();
            lock = null;
            lockSound = AircraftSoundRules.LockSound.NONE;
        });
    }

    /// Drives every aircraft's engine loops plus the actuator one-shots.
    static void tick(AircraftEntity aircraft) {
        // Pruning runs on every aircraft tick, so with N aircraft this is N scans per tick; a
        // level change drops every engine from the old level.
        ENGINES.values().removeIf(stale -> stale.aircraft.isRemoved() || stale.aircraft.level() != aircraft.level());
        Engine engine = ENGINES.get(aircraft.getId());
        if (engine == null || engine.aircraft != aircraft) {
            // A re-entered/rejoined aircraft is a fresh entity sharing the id — don't reuse
            // the dead/other world's loops.
            engine = new Engine(aircraft);
            ENGINES.put(aircraft.getId(), engine);
        }
        // Each tick re-feeds the loops; if this stops being called, Follow stops itself after two
        // ticks.
        engine.tick(Minecraft.getInstance().getSoundManager());
    }

    /**
     * Drives the missile motor loop; no loop is created or fed while the motor is not burning, so
     * an existing one fades out and stops after two unfed ticks.
     */
    static void missileTick(GuidedMissileEntity missile) {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        long now = missile.level().getGameTime();
        // Pruning happens before the burning check, so finished loops are cleared even for
        // missiles that have burned out.
        MOTORS.values().removeIf(finished -> !sounding(finished, finished.bornAt, sounds, now));
        if (!missile.motorBurning()) {
            return;
        }
        Follow loop = MOTORS.get(missile.getId());
        if (loop == null) {
            loop = new Follow(missile, CherrySounds.MISSILE_MOTOR_LOOP.value(), now);
            MOTORS.put(missile.getId(), loop);
            sounds.play(loop);
        }
        // Refreshing the target every tick is what keeps the loop alive; see Follow.fed.
        loop.target(1.0F, 1.0F);
    }

    /// Plays the Aegis X's sonic boom centred on the aircraft, so it carries like any world sound.
    public static void sonicBoom(AircraftEntity aircraft) {
        aircraft.level().playLocalSound(aircraft.getX(), aircraft.getY(), aircraft.getZ(), CherrySounds.AEGIS_SONIC_BOOM.value(), SoundSource.NEUTRAL, BOOM_VOLUME, 1.0F, false);
    }

    /// End-of-tick reconciliation of the radar-lock tone: starts, swaps or stops the tone
    /// to match the piloted aircraft's radar phase, and restarts it if it stopped sounding.
    static void tickLock() {
        Minecraft minecraft = Minecraft.getInstance();
        AircraftHudState.Sample sample = minecraft.level != null && AircraftCockpit.pilotedAircraft() != null
            ? AircraftHudState.sample(minecraft.level.getGameTime(), 0.0F) : null;
        AircraftSoundRules.LockSound want = sample == null ? AircraftSoundRules.LockSound.NONE : AircraftSoundRules.lockSound(sample.radarPhase());
        // With no level, time stays at 0; want is NONE in that case, so the value is only used for
        // an early return or teardown.
        long now = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        // Return only if the phase is unchanged and either no tone is wanted or the current tone
        // is still sounding; otherwise the tone is torn down and rebuilt, which also restarts one
        // the engine dropped.
        if (want == lockSound && (want == AircraftSoundRules.LockSound.NONE || lock != null && sounding(lock, lock.bornAt, minecraft.getSoundManager(), now))) {
            return;
        }
        if (lock != null) {
            minecraft.getSoundManager().stop(lock);
            lock = null;
        }
        lockSound = want;
        if (want != AircraftSoundRules.LockSound.NONE) {
            lock = new UiLoop(want == AircraftSoundRules.LockSound.SEEK ? CherrySounds.AEGIS_LOCK_SEEK.value() : CherrySounds.AEGIS_LOCK_TONE.value(), now);
            minecraft.getSoundManager().play(lock);
        }
    }

    /// One aircraft's continuous loops and edge-detected actuator cues.
    static final class Engine {
        final AircraftEntity aircraft;
        private @Nullable Follow main;
        private @Nullable Follow afterburner;
        private float afterburnerVolume;
        /**
         * NaN and MIN_VALUE mean no previous sample yet, so the first observation of an aircraft
         * never fires a motor one-shot.
         */
        private double gear = Double.NaN;
        private int flap = Integer.MIN_VALUE;

        Engine(AircraftEntity aircraft) {
            this.aircraft = aircraft;
        }

        void tick(SoundManager sounds) {
            AircraftControls shown = aircraft.syncedControls();
            // Distance moved since last tick divided by 0.05 s per tick gives blocks per second:
            // for example, 1.5 blocks in one tick is 30 blocks/s.
            double speed = aircraft.position().subtract(aircraft.xo, aircraft.yo, aircraft.zo).length() / 0.05;
            long now = aircraft.level().getGameTime();
            // A missing or no-longer-sounding engine loop is replaced with a fresh one.
            if (main == null || !sounding(main, main.bornAt, sounds, now)) {
                if (main != null) {
                    // Stopping the old instance first prevents two loops for one aircraft
                    // overlapping if the old one is still playing but was judged dead.
                    sounds.stop(main);
                }
                main = new Follow(aircraft, (aircraft.type() == AircraftTypes.AEGIS_X ? CherrySounds.AEGIS_ENGINE_LOOP : CherrySounds.STRATOS_ENGINE_LOOP).value(), now);
                sounds.play(main);
            }
            main.target(AircraftSoundRules.engineVolume(shown.throttle()), AircraftSoundRules.enginePitch(shown.throttle(), speed));
            if (aircraft.type() == AircraftTypes.AEGIS_X) {
                // Fades the afterburner volume toward its target; the loop is started only once
                // the volume is above zero and is fed even while it fades back down.
                afterburnerVolume = AircraftSoundRules.fadeToward(afterburnerVolume, shown.afterburner(), AFTERBURNER_VOLUME);
                if (afterburnerVolume > 0.0F && (afterburner == null || !sounding(afterburner, afterburner.bornAt, sounds, now))) {
                    if (afterburner != null) {
                        sounds.stop(afterburner);
                    }
                    afterburner = new Follow(aircraft, CherrySounds.AEGIS_AFTERBURNER_LOOP.value(), now);
                    sounds.play(afterburner);
                }
                // After the volume reaches zero the loop is still fed at zero volume, so it stays
                // alive but silent rather than stopping.
                if (afterburner != null) {
                    afterburner.target(afterburnerVolume, 1.0F);
                }
            }
            // Gear/flap motors are observed from the *synced* actuator state, not input edges, so
            // another player's gear is audible here too.
            double gearNow = aircraft.syncedGearExtension();
            if (!Double.isNaN(gear) && AircraftSoundRules.gearMotorStarts(gear, gearNow)) {
                oneShot(CherrySounds.AIRCRAFT_GEAR_MOTOR.value());
            }
            // The previous sample is always updated, so each start fires once on its edge, not on
            // every tick of motion.
            gear = gearNow;
            int flapNow = aircraft.flapStep();
            if (flap != Integer.MIN_VALUE && AircraftSoundRules.flapMotorStarts(flap, flapNow)) {
                oneShot(CherrySounds.AIRCRAFT_FLAP_MOTOR.value());
            }
            flap = flapNow;
        }

        private void oneShot(SoundEvent event) {
            aircraft.level().playLocalSound(aircraft.getX(), aircraft.getY(), aircraft.getZ(), event, SoundSource.NEUTRAL, 1.0F, 1.0F, false);
        }
    }

    /// A continuous loop that follows an entity, fed fresh volume/pitch each tick by its
    /// owner, that stops itself once the entity is removed or it goes unfed for a couple of
    /// ticks — the guard against a dead entity leaving an unstoppable loop playing.
    static final class Follow extends AbstractTickableSoundInstance {
        /// The level-time this loop's play was requested — see [#ACCEPT_TICKS].
        final long bornAt;
        private final Entity entity;
        private float targetVolume;
        private float targetPitch = 1.0F;
        /**
         * Ticks the loop may go unfed before stopping; target() resets it to 2, so one missed feed
         * is tolerated and the second stops the loop.
         */
        private int fed = 2;

        Follow(Entity entity, SoundEvent event, long bornAt) {
            super(event, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
            this.bornAt = bornAt;
            this.entity = entity;
            looping = true;
            delay = 0;
            // Starts silent and fades in by VOLUME_STEP per tick, so a new engine loop reaches 1.0
            // in 10 ticks.
            volume = 0.0F;
            x = entity.getX();
            y = entity.getY();
            z = entity.getZ();
        }

        void target(float volume, float pitch) {
            this.targetVolume = volume;
            this.targetPitch = pitch;
            this.fed = 2;
        }

        @Override
        public boolean canStartSilent() {
            // Lets a loop that starts at zero volume still be started, so it can fade in.
            return true;
        }

        @Override
        public void tick() {
            // The pre-decrement means fed goes 2, 1, 0 and the loop stops when it would drop below
            // 0, that is, on the third tick after the last target() call.
            if (entity.isRemoved() || --fed < 0) {
                stop();
                return;
            }
            x = entity.getX();
            y = entity.getY();
            z = entity.getZ();
            // Clamping the step gives a linear ramp: a change from 0.2 to 0.9 volume takes 7
            // ticks.
            volume += Math.clamp(targetVolume - volume, -VOLUME_STEP, VOLUME_STEP);
            pitch += Math.clamp(targetPitch - pitch, -PITCH_STEP, PITCH_STEP);
        }
    }

    /// The looping radar-lock tone — a non-positional UI loop that the per-tick reconciler
    /// starts and stops as the lock phase changes, so it needs no steering of its own.
    static final class UiLoop extends AbstractTickableSoundInstance {
        /// The level-time this play was requested — see [AircraftSounds#ACCEPT_TICKS].
        final long bornAt;

        UiLoop(SoundEvent event, long bornAt) {
            // The MASTER source also exempts this tone from the Moon muffling in MoonAcoustics.
            super(event, SoundSource.MASTER, SoundInstance.createUnseededRandom());
            this.bornAt = bornAt;
            looping = true;
            delay = 0;
            // Relative with no attenuation keeps the tone at the listener, at a constant level
            // wherever the player is.
            relative = true;
            attenuation = Attenuation.NONE;
            volume = 0.8F;
        }

        /**
         * Intentionally empty: tickLock starts and stops this loop, so it never changes its own
         * state.
         */
        @Override
        public void tick() {
        }
    }
}
