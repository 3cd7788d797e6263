// Stand-in for Minecraft's SoundBufferLibrary: decodes sound files into buffers, cached by path.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.SoundBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

public class SoundBufferLibrary {
	private final ResourceProvider resourceManager;
	private final Map<Identifier, CompletableFuture<SoundBuffer>> cache = new HashMap<>();

	public SoundBufferLibrary(ResourceProvider resourceManager) {
		this.resourceManager = resourceManager;
	}

	/** The whole file decoded, once per path. */
	public CompletableFuture<SoundBuffer> getCompleteBuffer(Identifier path) {
		return cache.computeIfAbsent(path, id -> CompletableFuture.supplyAsync(() -> {
			try (InputStream input = resourceManager.open(id); JOrbisAudioStream stream = new JOrbisAudioStream(input)) {
				ChunkedSampleByteBuf output = new ChunkedSampleByteBuf(8192);
				while (stream.readChunk(output)) {
				}
				return new SoundBuffer(output.get(), stream.getFormat());
			} catch (IOException exception) {
				throw new CompletionException(exception);
			}
		}));
	}

	/** The file opened for streaming. */
	public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return new JOrbisAudioStream(resourceManager.open(path));
			} catch (IOException exception) {
				throw new CompletionException(exception);
			}
		});
	}

	/** Lets go of every cached buffer. */
	public void clear() {
		cache.values().forEach(future -> future.thenAccept(SoundBuffer::discardAlBuffer));
		cache.clear();
	}
}
