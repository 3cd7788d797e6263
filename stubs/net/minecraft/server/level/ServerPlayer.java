// Stand-in for Minecraft's ServerPlayer: only the members Cherry calls, doing plain work.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
	private final MinecraftServer server;
	private final PermissionSet permissions;
	/** The player's connection; the host sets it when the player joins. */
	public ServerGamePacketListenerImpl connection;
	private int impulseGraceTicks;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, PermissionSet permissions) {
		super(level, profile);
		this.server = server;
		this.permissions = permissions;
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public PermissionSet permissions() {
		return permissions;
	}

	/** Shows the message over the player's hotbar: the stand-in prints it. */
	@Override
	public void sendOverlayMessage(Component message) {
		System.out.println("[" + getPlainTextName() + " overlay] " + message.getString());
	}

	/** Takes the movement the client reports: its ground contact and how far it moved. */
	public void setOnGroundWithMovement(boolean onGround, Vec3 movement) {
		setOnGround(onGround);
		setDeltaMovement(movement);
	}

	/** Adds a client-reported move to the fall distance, and lands the player when it touched ground. */
	public void doCheckFallDamage(double dx, double dy, double dz, boolean onGround) {
		if (onGround) {
			if (fallDistance > 0.0 && impulseGraceTicks <= 0) {
				causeFallDamage(fallDistance, 1.0F, damageSources().fall());
			}
			resetFallDistance();
		} else if (dy < 0.0) {
			fallDistance -= dy;
		}
	}

	/** Ticks after a push during which a landing deals no fall damage. */
	public void applyPostImpulseGraceTime(int ticks) {
		impulseGraceTicks = Math.max(impulseGraceTicks, ticks);
	}

	@Override
	public void tick() {
		super.tick();
		if (impulseGraceTicks > 0) {
			impulseGraceTicks--;
		}
	}

	/** A player moves itself between levels rather than being copied. */
	@Override
	public @Nullable Entity teleport(TeleportTransition transition) {
		ServerLevel target = transition.newLevel();
		ServerLevel origin = level();
		if (target != origin) {
			stopRiding();
			origin.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
			setLevel(target);
			target.addFreshEntity(this);
		}
		snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
		setDeltaMovement(transition.deltaMovement());
		transition.postTeleportTransition().onTransition(this);
		if (target != origin) {
			ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, target);
		}
		return this;
	}
}
