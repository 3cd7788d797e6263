/*
 * Builds one Brigadier tree under the literal cherry and routes each leaf to a static handler that
 * takes the caller's command source. Each handler returns 1 on success and 0 on a refused case,
 * sending a translatable failure or success message. Because sendSuccess is passed true, success
 * messages are also broadcast to other operators. Handlers that need a player call
 * getPlayerOrException, so running them from the console ends in a command error instead of a
 * return value.
 */
package com.drarivel.v1.common;

import com.drarivel.v1.common.entity.MeteorEntity;
import com.drarivel.v1.common.item.OverdriveEngine;
import com.drarivel.v1.common.world.CelestialBody;
import com.drarivel.v1.common.world.DustStorms;
import com.drarivel.v1.common.world.MarsDimension;
import com.drarivel.v1.common.world.MeteorEvents;
import com.drarivel.v1.common.world.MoonDimension;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /cherry} gamemaster commands: {@code meteor} strikes a meteor near the caller on the moon,
 * {@code moon}, {@code earth} and {@code mars} teleport the caller to that body, {@code overdrive}
 * upgrades the held item, and {@code storm start|clear} controls the Mars dust storm.
 */
public final class CherryCommands {
	private CherryCommands() {}

	public static void init() {
		// The permission check sits on the root literal, so every subcommand inherits it; storm
		// has no executor of its own, so a bare storm without start or clear is rejected as
		// incomplete.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(Commands.literal("cherry")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.then(Commands.literal("meteor").executes(context -> meteor(context.getSource())))
						.then(Commands.literal("moon").executes(context -> travel(context.getSource(), CelestialBody.MOON)))
						.then(Commands.literal("earth").executes(context -> travel(context.getSource(), CelestialBody.EARTH)))
						.then(Commands.literal("mars").executes(context -> travel(context.getSource(), CelestialBody.MARS)))
						.then(Commands.literal("overdrive").executes(context -> overdrive(context.getSource())))
						.then(Commands.literal("storm")
								.then(Commands.literal("start").executes(context -> storm(context.getSource(), true)))
								.then(Commands.literal("clear").executes(context -> storm(context.getSource(), false))))));
	}

	/** Starts or clears the dust storm; only on Mars. */
	static int storm(CommandSourceStack source, boolean start) {
		ServerLevel level = source.getLevel();
		// The check uses the source's level, so whoever or whatever runs the command must itself
		// be in the Mars dimension.
		if (!MarsDimension.isMars(level)) {
			source.sendFailure(Component.translatable("commands.cherry.storm.not_mars"));
			return 0;
		}
		if (start) {
			DustStorms.start(level);
			source.sendSuccess(() -> Component.translatable("commands.cherry.storm.start"), true);
		} else {
			// Unlike start, clear is given no level argument.
			DustStorms.clear();
			source.sendSuccess(() -> Component.translatable("commands.cherry.storm.clear"), true);
		}
		return 1;
	}

	/** Overdrives the item in the caller's main hand, if it can be overdriven. */
	static int overdrive(CommandSourceStack source) throws CommandSyntaxException {
		// Throws when the source is not a player, which Brigadier reports to the caller as a
		// command error.
		ServerPlayer player = source.getPlayerOrException();
		ItemStack held = player.getMainHandItem();
		if (!OverdriveEngine.canOverdrive(held)) {
			source.sendFailure(Component.translatable("commands.cherry.overdrive.failed"));
			return 0;
		}
		// The overdriven stack replaces the held one, and the success message names it by its
		// hover name.
		ItemStack fused = OverdriveEngine.apply(held);
		player.setItemInHand(InteractionHand.MAIN_HAND, fused);
		source.sendSuccess(() -> Component.translatable("commands.cherry.overdrive.success", fused.getHoverName()), true);
		return 1;
	}

	/** Strikes a meteor near the caller on the moon and reports where it landed. */
	static int meteor(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		// The meteor is struck in the source's level, but around the player's position.
		if (!MoonDimension.isMoon(level)) {
			source.sendFailure(Component.translatable("commands.cherry.meteor.not_moon"));
			return 0;
		}
		MeteorEntity meteor = MeteorEvents.strike(level, player.position(), level.getRandom());
		// Both a null meteor and a meteor with no surface point end as no_site with result 0.
		final var dest = meteor == null ? null : meteor.surface();
		if (dest == null) {
			source.sendFailure(Component.translatable("commands.cherry.meteor.no_site"));
			return 0;
		}
		source.sendSuccess(() -> Component.translatable("commands.cherry.meteor.success", dest.getX(), dest.getY(), dest.getZ()), true);
		return 1;
	}

	/** Teleports the caller to the body's level at the same x/z, on top of the motion-blocking
	 *  heightmap; fails when that level is absent. */
	static int travel(CommandSourceStack source, CelestialBody body) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel destination = source.getServer().getLevel(body.dimension());
		if (destination == null) {
			source.sendFailure(Component.translatable("commands.cherry.travel.missing"));
			return 0;
		}
		int x = Mth.floor(player.getX());
		int z = Mth.floor(player.getZ());
		// Loads the destination chunk before reading its heightmap; block x 37 shifts right by
		// four to chunk 2.
		destination.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
		// The motion-blocking height is the first y above the topmost motion-blocking block, so
		// the player arrives standing on it.
		int y = destination.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
		// Adds 0.5 to centre the player on the block, clears velocity with Vec3.ZERO, keeps the
		// current facing, and runs no post-teleport action.
		player.teleport(new TeleportTransition(destination, new Vec3(x + 0.5, y, z + 0.5), Vec3.ZERO,
				player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
		// A body outside these three still teleports and returns 1, but sends no message.
		switch (body) {
			case MOON -> source.sendSuccess(() -> Component.translatable("commands.cherry.moon.success"), true);
			case MARS -> source.sendSuccess(() -> Component.translatable("commands.cherry.mars.success"), true);
			case EARTH -> source.sendSuccess(() -> Component.translatable("commands.cherry.earth.success"), true);
			default -> {}
		}
		return 1;
	}
}
