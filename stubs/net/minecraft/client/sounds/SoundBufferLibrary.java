// Stand-in for Minecraft's SoundBufferLibrary: the type SoundBufferLibraryMixin hooks; the stand-in client loads no sounds.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
