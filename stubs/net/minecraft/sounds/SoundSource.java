// Stand-in for Minecraft's SoundSource: the volume category a sound is played under.
package net.minecraft.sounds;

public enum SoundSource {
	MASTER,
	MUSIC,
	BLOCKS,
	HOSTILE,
	NEUTRAL,
	PLAYERS,
	AMBIENT,
	VOICE,
	UI
}
