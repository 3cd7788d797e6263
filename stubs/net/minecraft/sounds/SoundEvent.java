// Stand-in for Minecraft's SoundEvent: the id of a sound; playing it is the client's business and does nothing here.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
	private final Identifier location;

	private SoundEvent(Identifier location) {
		this.location = location;
	}

	/** An event whose audible range follows the volume it is played at. */
	public static SoundEvent createVariableRangeEvent(Identifier location) {
		return new SoundEvent(location);
	}

	public Identifier location() {
		return location;
	}

	@Override
	public String toString() {
		return "SoundEvent[" + location + "]";
	}
}
