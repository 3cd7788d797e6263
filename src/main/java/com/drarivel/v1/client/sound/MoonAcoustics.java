package com.drarivel.v1.client.sound;

import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.world.MoonDimension;
import com.mojang.blaze3d.audio.SoundBuffer;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.ChunkedSampleByteBuf;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/// Moon acoustics: world sounds on the Moon are low-pass filtered through a
/// [VacuumLowPassFilter], while music, UI, master and voice sources and a fixed set of suit,
/// rocket and radar-lock cues stay unfiltered.
///
/// Static sounds use a decoded, filtered buffer cached per asset; streamed sounds are wrapped
/// in a [MuffledAudioStream]. [#beginPlay]/[#endPlay] flag the thread currently starting a
/// sound that should be muffled, which [#muffling] reports.
public final class MoonAcoustics {
    /// Decoded + muffled buffers by asset path; the decode is independent of per-play
    /// volume/pitch, so it is shared across instances and Moon visits.
    private static final Map<Identifier, CompletableFuture<SoundBuffer>> BUFFERS = new ConcurrentHashMap<>();

    /// The [SoundEvent] ids audible unfiltered on the Moon; built lazily on first use.
    private static volatile @Nullable Set<Identifier> exempt;

    /// The thread currently starting a sound that qualifies for the filter, or `null`.
    private static volatile @Nullable Thread playingOn;

    private MoonAcoustics() {
    }

    /// The exempt event ids: suit, rocket cockpit and radar-lock cues.
    static Set<Identifier> exempt() {
        // A benign race: concurrent first calls may each build an equal set, and whichever write
        // lands last is kept.
        Set<Identifier> set = exempt;
        if (set == null) {
            set = Set.of(
                CherrySounds.SUIT_BREATH.value().location(),
                CherrySounds.SUIT_FOOTSTEP_VIBRATION.value().location(),
                CherrySounds.SUIT_RADIO_NOISE.value().location(),
                CherrySounds.SUIT_DECOMPRESSION_ALARM.value().location(),
                CherrySounds.ROCKET_COUNTDOWN_BEEP.value().location(),
                CherrySounds.ROCKET_COCKPIT_ALARM.value().location(),
                CherrySounds.ROCKET_ALIGNMENT_LOCK.value().location(),
                CherrySounds.AEGIS_LOCK_SEEK.value().location(),
                CherrySounds.AEGIS_LOCK_TONE.value().location()
            );
            exempt = set;
        }
        return set;
    }

    /// Whether the instance is muffled: only on the Moon, never for music, UI, master or
    /// voice sources, and never for the exempt events.
    public static boolean shouldMuffle(SoundInstance sound) {
        ClientLevel level = Minecraft.getInstance().level;
        // This reads the client level from whatever thread calls it, so the answer reflects the
        // level at that moment.
        if (level == null || !MoonDimension.isMoon(level)) {
            return false;
        }
        SoundSource source = sound.getSource();
        if (source == SoundSource.MUSIC || source == SoundSource.UI || source == SoundSource.MASTER
            || source == SoundSource.VOICE) {
            return false;
        }
        return !exempt().contains(sound.getIdentifier());
    }

    /// Opens a play region, flagging the calling thread if the sound should be muffled.
    public static void beginPlay(SoundInstance sound) {
        // A single shared slot: a beginPlay from a second thread overwrites the first thread's
        // flag, and a sound that should not be muffled clears it.
        playingOn = shouldMuffle(sound) ? Thread.currentThread() : null;
    }

    /// Ends the region opened by [#beginPlay].
    public static void endPlay() {
        playingOn = null;
    }

    /// Whether this thread is inside a [#beginPlay]/[#endPlay] region for a muffled sound.
    public static boolean muffling() {
        return playingOn == Thread.currentThread();
    }

    /// The cached muffled buffer for an asset, decoded asynchronously on first request.
    public static CompletableFuture<SoundBuffer> muffledBuffer(ResourceProvider resources, Identifier path) {
        // Cache keyed only by path, so the first ResourceProvider used for a path decides its
        // buffer. A failed decode stays cached as an exceptional future until clear().
        return BUFFERS.computeIfAbsent(path, id -> CompletableFuture
            .supplyAsync(() -> decodeMuffled(resources, id), Util.nonCriticalIoPool()));
    }

    /// Decodes the whole Ogg asset and runs the decoded samples through the vacuum filter.
    static SoundBuffer decodeMuffled(ResourceProvider resources, Identifier path) {
        try {
            try (
                InputStream input = resources.open(path);
                JOrbisAudioStream stream = new JOrbisAudioStream(input)
            ) {
                AudioFormat format = stream.getFormat();
                ChunkedSampleByteBuf output = new ChunkedSampleByteBuf(8192);
                FilteringConsumer filtered = new FilteringConsumer(
                    new VacuumLowPassFilter(format.getSampleRate(), format.getChannels()), output
                );
                // The loop body is empty; readChunk pushes samples into the filtering consumer and
                // returns false at end of stream.
                while (stream.readChunk(filtered)) {
                }
                return new SoundBuffer(output.get(), format);
            }
        } catch (IOException exception) {
            // Wrapped so the async supplier can throw; the future then completes exceptionally.
            throw new CompletionException(exception);
        }
    }

    /// Wraps a 16-bit signed PCM stream with a fresh filter; other formats pass through unchanged.
    public static AudioStream muffle(AudioStream stream) {
        AudioFormat format = stream.getFormat();
        if (format.getSampleSizeInBits() != 16 || !AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())) {
            return stream;
        }
        return new MuffledAudioStream(stream, new VacuumLowPassFilter(format.getSampleRate(), format.getChannels()));
    }

    /// Discards every cached OpenAL buffer and empties the cache.
    public static void clear() {
        // Buffers still decoding are discarded when they finish; they are already gone from the
        // map by then.
        BUFFERS.values().forEach(future -> future.thenAccept(SoundBuffer::discardAlBuffer));
        BUFFERS.clear();
    }

    /// A float sink that feeds interleaved samples through the filter, cycling channels.
    static final class FilteringConsumer implements FloatConsumer {
        private final VacuumLowPassFilter filter;
        private final FloatConsumer output;
        private int channel;

        FilteringConsumer(VacuumLowPassFilter filter, FloatConsumer output) {
            this.filter = filter;
            this.output = output;
        }

        @Override
        public void accept(float sample) {
            output.accept(filter.process(channel, sample));
            // Assumes samples arrive interleaved and start on channel 0, so each channel keeps its
            // own filter state.
            channel = (channel + 1) % filter.channels();
        }
    }
}
