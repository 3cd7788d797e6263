// Stand-in for Minecraft's BossEvent: a boss bar's name, fill and colour.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
	protected Component name;
	protected float progress = 1.0F;
	protected BossBarColor color;

	/** The id and overlay style only matter to clients drawing the bar, which the stand-in has none of. */
	public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
		this.name = name;
		this.color = color;
	}

	public Component getName() {
		return name;
	}

	public void setName(Component name) {
		this.name = name;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public BossBarColor getColor() {
		return color;
	}

	public void setColor(BossBarColor color) {
		this.color = color;
	}

	public enum BossBarColor {
		PINK,
		RED
	}

	public enum BossBarOverlay {
		NOTCHED_10
	}
}
