// Stand-in for Minecraft's ChunkedSampleByteBuf: collects float samples as 16-bit little-endian PCM.
package net.minecraft.client.sounds;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChunkedSampleByteBuf implements FloatConsumer {
	private final ByteArrayOutputStream bytes;

	public ChunkedSampleByteBuf(int chunkSize) {
		this.bytes = new ByteArrayOutputStream(chunkSize);
	}

	/** Takes one sample in -1..1, clamped, as a signed 16-bit value. */
	@Override
	public void accept(float sample) {
		int value = Math.round(Math.clamp(sample, -1.0F, 1.0F) * Short.MAX_VALUE);
		bytes.write(value & 0xFF);
		bytes.write(value >> 8 & 0xFF);
	}

	/** The samples so far, ready to read. */
	public ByteBuffer get() {
		byte[] data = bytes.toByteArray();
		ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(data).flip();
		return buffer;
	}
}
