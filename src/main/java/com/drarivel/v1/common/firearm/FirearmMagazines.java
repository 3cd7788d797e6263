package com.drarivel.v1.common.firearm;

import com.drarivel.v1.common.item.CherryItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Which magazine item feeds which gun, and taking one from the inventory.
 */
public final class FirearmMagazines {
	private FirearmMagazines() {
	}

	/** The magazine item of a firearm, or null when the firearm has none. */
	@Nullable
	public static Item magazine(FirearmType type) {
		// Unknown ids, including the robot's em_stun, have no magazine.
		return switch (type.id()) {
			case "cs50" -> CherryItems.CS50_MAGAZINE;
			case "cr14" -> CherryItems.CR14_MAGAZINE;
			case "cp9" -> CherryItems.CP9_MAGAZINE;
			case "cx12" -> CherryItems.CX12_MAGAZINE;
			case "c_pistol" -> CherryItems.C_PISTOL_MAGAZINE;
			default -> null;
		};
	}

	/** True when the stack is the magazine of the given gun. */
	public static boolean isMagazineFor(ItemStack stack, @Nullable FirearmType type) {
		if (type == null) {
			return false;
		}
		Item mag = magazine(type);
		return mag != null && stack.is(mag);
	}

	/** Whether the player reloads without spending magazines (creative build mode). */
	public static boolean free(Player player) {
		return player.getAbilities().instabuild;
	}

	/** Whether the player can cover a reload with a magazine of this gun. */
	public static boolean has(Player player, FirearmType type) {
		Item mag = magazine(type);
		// Free players pass even for guns with no magazine item.
		return free(player) || mag != null && player.getInventory().contains(new ItemStack(mag));
	}

	/** Removes one magazine of the gun from the inventory; free reloads cost none. */
	public static void consume(Player player, FirearmType type) {
		Item mag = magazine(type);
		if (free(player) || mag == null) {
			return;
		}
		Inventory inventory = player.getInventory();
		// Takes from the lowest slot holding one; the loop ends after a single removal.
		for (int slot = 0; slot < inventory.getContainerSize(); ++slot) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.is(mag)) {
				stack.shrink(1);
				return;
			}
		}
	}

	/** Tells the player which magazine the gun needs, or that it has none. */
	public static void tellMissing(ServerPlayer player, FirearmType type) {
		Item mag = magazine(type);
		// A gun with no magazine item gets its own message rather than naming a null item.
		if (mag == null) {
			player.sendOverlayMessage(Component.translatable("message.cherry.firearm.no_magazine_exists"));
			return;
		}
		player.sendOverlayMessage(Component.translatable("message.cherry.firearm.no_magazine",
				new ItemStack(mag).getHoverName()));
	}
}
