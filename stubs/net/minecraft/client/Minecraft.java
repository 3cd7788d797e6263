// Stand-in for Minecraft's Minecraft: the client, one per process; only the members Cherry calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

public class Minecraft {
	private static @Nullable Minecraft instance;

	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	public final GameRenderer gameRenderer;
	public @Nullable ClientLevel level;
	public @Nullable LocalPlayer player;
	public @Nullable MultiPlayerGameMode gameMode;
	public @Nullable HitResult hitResult;
	private final Window window;
	private final DeltaTracker deltaTracker = new DeltaTracker();
	private final SoundManager soundManager = new SoundManager();
	private final TextureManager textureManager = new TextureManager();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

	/** Makes the client of this process; {@link #getInstance} hands it out from then on. */
	public Minecraft(Window window) {
		this.window = window;
		this.gameRenderer = new GameRenderer(window.getWidth(), window.getHeight());
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public DeltaTracker getDeltaTracker() {
		return deltaTracker;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	/** The entity the camera views from: the stand-in's camera always follows the player. */
	public @Nullable Entity getCameraEntity() {
		return player;
	}

	/** The stand-in's client has no pause menu, so it never pauses. */
	public boolean isPaused() {
		return false;
	}

	/** Runs the task on the client's thread: the stand-in's client runs on the caller's thread, so at once. */
	public void execute(Runnable task) {
		task.run();
	}
}
