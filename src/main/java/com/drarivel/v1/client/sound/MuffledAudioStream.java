package com.drarivel.v1.client.sound;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.util.Mth;

/// An [AudioStream] decorator that puts each 16-bit sample through a [VacuumLowPassFilter];
/// used for streamed playback, while static sounds take the filtered decode in [MoonAcoustics].
final class MuffledAudioStream implements AudioStream {
    private final AudioStream inner;
    private final VacuumLowPassFilter filter;
    /**
     * The channel index carries across read() calls, so a chunk that ends mid-frame continues with
     * the correct channel.
     */
    private int channel;

    MuffledAudioStream(AudioStream inner, VacuumLowPassFilter filter) {
        this.inner = inner;
        this.filter = filter;
    }

    @Override
    public AudioFormat getFormat() {
        return this.inner.getFormat();
    }

    /// Reads from the wrapped stream, then filters its 16-bit samples in place.
    @Override
    public ByteBuffer read(int size) throws IOException {
        ByteBuffer buffer = this.inner.read(size);
        // Stopping at limit minus 1 skips a trailing odd byte instead of reading past the end.
        // Native byte order is assumed for the shorts.
        int end = buffer.limit() - 1;
        for (int index = buffer.position(); index < end; index += 2) {
            // This maps -32768..32767 symmetrically onto -1..1; the inverse transform below
            // restores the exact input when the filter passes a sample through unchanged.
            float sample = (buffer.getShort(index) + 0.5f) / 32767.5f;
            float filtered = this.filter.process(this.channel, sample);
            buffer.putShort(index, (short)Mth.clamp((int)(filtered * 32767.5f - 0.5f), Short.MIN_VALUE, Short.MAX_VALUE));
            this.channel = (this.channel + 1) % this.filter.channels();
        }
        return buffer;
    }

    @Override
    public void close() throws IOException {
        this.inner.close();
    }
}
