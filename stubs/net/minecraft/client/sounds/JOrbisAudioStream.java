// Stand-in for Minecraft's JOrbisAudioStream: the Ogg Vorbis decoder. The JOrbis library is not on the
// stand-in's class path, so opening a stream fails with an IOException, as a broken file would.
package net.minecraft.client.sounds;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AudioStream {
	public JOrbisAudioStream(InputStream input) throws IOException {
		input.close();
		throw new IOException("no Ogg Vorbis decoder in the stand-in host");
	}

	@Override
	public AudioFormat getFormat() {
		throw new IllegalStateException("never opened");
	}

	/** Decodes the next piece into {@code output}; false at the end of the stream. */
	public boolean readChunk(FloatConsumer output) throws IOException {
		return false;
	}

	@Override
	public ByteBuffer read(int size) throws IOException {
		return ByteBuffer.allocate(0);
	}

	@Override
	public void close() throws IOException {
	}
}
