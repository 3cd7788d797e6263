// Stand-in for Mojang's SoundBuffer: decoded PCM samples and their format; no audio device holds them.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import org.jspecify.annotations.Nullable;

public class SoundBuffer {
	private @Nullable ByteBuffer data;
	private final AudioFormat format;

	public SoundBuffer(ByteBuffer data, AudioFormat format) {
		this.data = data;
		this.format = format;
	}

	/** Lets go of the samples; the stand-in has no device buffer to free. */
	public void discardAlBuffer() {
		data = null;
	}
}
