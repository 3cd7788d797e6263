// Stand-in for GeckoLib's BoneSnapshot: one bone's pose for a render pass, doing plain work.
package com.geckolib.animation.state;

import com.geckolib.cache.model.GeoBone;

/** Translations in model pixels, rotations in radians, scales as factors. */
public final class BoneSnapshot {
	private final GeoBone bone;
	private float translateX;
	private float translateY;
	private float translateZ;
	private float rotX;
	private float rotY;
	private float rotZ;
	private float scaleY = 1;
	private float scaleZ = 1;
	private boolean skipRender;
	private boolean skipChildrenRender;

	public BoneSnapshot(GeoBone bone) {
		this.bone = bone;
	}

	public GeoBone getBone() {
		return bone;
	}

	public BoneSnapshot skipRender(boolean skip) {
		skipRender = skip;
		return this;
	}

	public BoneSnapshot skipChildrenRender(boolean skip) {
		skipChildrenRender = skip;
		return this;
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	public float getTranslateZ() {
		return translateZ;
	}

	public void setTranslateX(float translateX) {
		this.translateX = translateX;
	}

	public void setTranslateY(float translateY) {
		this.translateY = translateY;
	}

	public void setTranslateZ(float translateZ) {
		this.translateZ = translateZ;
	}

	public float getRotX() {
		return rotX;
	}

	public float getRotY() {
		return rotY;
	}

	public float getRotZ() {
		return rotZ;
	}

	public void setRotX(float rotX) {
		this.rotX = rotX;
	}

	public void setRotY(float rotY) {
		this.rotY = rotY;
	}

	public void setRotZ(float rotZ) {
		this.rotZ = rotZ;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setScaleZ(float scaleZ) {
		this.scaleZ = scaleZ;
	}
}
