// Stand-in for GeckoLib's BoneSnapshots: a render pass's bone snapshots, by bone name.
package com.geckolib.renderer.base;

import com.geckolib.animation.state.BoneSnapshot;

import java.util.Map;
import java.util.function.Consumer;

public final class BoneSnapshots {
	private final Map<String, BoneSnapshot> snapshots;

	public BoneSnapshots(Map<String, BoneSnapshot> snapshots) {
		this.snapshots = snapshots;
	}

	/** Passes the named bone's snapshot to {@code consumer}; a bone the model lacks is skipped. */
	public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
		BoneSnapshot snapshot = snapshots.get(boneName);
		if (snapshot != null) {
			consumer.accept(snapshot);
		}
	}
}
