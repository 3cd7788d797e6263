package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.registry.CherryMobEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ItemOwner;

import org.jspecify.annotations.Nullable;

/**
 * The client half of the EMP jam, read from the synced mob effect on the local player.
 */
public final class FirearmEmp {
	private FirearmEmp() {
	}

	/** Whether the local player has the EMP jam effect. */
	public static boolean localJammed() {
		LocalPlayer player = Minecraft.getInstance().player;
		// Returns false when there is no local player, for example before joining a world.
		return player != null && player.hasEffect(CherryMobEffects.EMP_JAMMED);
	}

	/** Whether the given owner is the local player and that player is jammed. */
	public static boolean jammed(@Nullable ItemOwner owner) {
		// Compared by reference, so only the local player's own instance counts; other players are
		// never reported as jammed here.
		return owner != null && owner == Minecraft.getInstance().player && localJammed();
	}
}
