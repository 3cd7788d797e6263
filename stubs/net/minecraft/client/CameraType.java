// Stand-in for Minecraft's CameraType: where the camera sits relative to the player.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON,
	THIRD_PERSON_BACK,
	THIRD_PERSON_FRONT;

	public boolean isFirstPerson() {
		return this == FIRST_PERSON;
	}
}
