// Stand-in for GeckoLib's GeoBone: only the members Cherry calls, doing plain work.
package com.geckolib.cache.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

/** One bone of a baked model; the pivot is in model pixels. */
public abstract class GeoBone {
	private final String name;
	private final float pivotX;
	private final float pivotY;
	private final float pivotZ;
	private final List<GeoBone> children;

	protected GeoBone(String name, float pivotX, float pivotY, float pivotZ, List<GeoBone> children) {
		this.name = name;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.children = children;
	}

	public String name() {
		return name;
	}

	public float pivotX() {
		return pivotX;
	}

	public float pivotY() {
		return pivotY;
	}

	public float pivotZ() {
		return pivotZ;
	}

	public List<GeoBone> children() {
		return children;
	}

	/** Moves the pose from the pivot back to the model origin (16 pixels to a block). */
	public void translateAwayFromPivotPoint(PoseStack poseStack) {
		poseStack.translate(-pivotX / 16f, -pivotY / 16f, -pivotZ / 16f);
	}
}
