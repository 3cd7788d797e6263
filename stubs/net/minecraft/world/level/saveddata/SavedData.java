// Stand-in for Minecraft's SavedData: data kept for a level, marked dirty when it has changed.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
	private boolean dirty;

	public void setDirty() {
		dirty = true;
	}
}
