package com.drarivel.v1.client.hud;

import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.OverdriveState;
import com.drarivel.v1.common.registry.CherryTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The Overdrive section of an item's tooltip: multiplier, energy progress, the solar line, the
 * chest piece's lift hint on the jump key and, on cleave weapons, the use-key hint. Key names come
 * from {@code KeyMapping.getTranslatedKeyMessage()} so they follow the player's bindings. Items
 * without an active Overdrive get nothing.
 */
public final class OverdriveTooltip {
	static final int GLOW = 0xFF6FB1;
	static final int CYAN = 0x7FE3FF;

	private OverdriveTooltip() {}

	public static void init() {
		ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> append(stack, lines));
	}

	static void append(ItemStack stack, List<Component> lines) {
		OverdriveState overdrive = stack.get(CherryDataComponents.OVERDRIVE_STATE);
		// Items with the component present but inactive get no section.
		if (overdrive == null || !overdrive.active()) return;
		Minecraft client = Minecraft.getInstance();
		List<Component> added = new ArrayList<>();
		added.add(Component.translatable("tooltip.cherry.overdrive.title",
				String.format(Locale.ROOT, "%.1f", overdrive.multiplier())).withColor(GLOW));
		added.add(Component.translatable("tooltip.cherry.overdrive.energy",
				overdrive.cosmicEnergy(), OverdriveState.MAX_COSMIC_ENERGY).withColor(CYAN));
		added.add(Component.translatable("tooltip.cherry.overdrive.solar").withStyle(ChatFormatting.GRAY));
		Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
		if (equippable != null && equippable.slot() == EquipmentSlot.CHEST) {
			added.add(Component.translatable("tooltip.cherry.overdrive.lift",
					client.options.keyJump.getTranslatedKeyMessage()).withStyle(ChatFormatting.GRAY));
		}
		if (stack.is(CherryTags.CLEAVE_WEAPONS)) {
			added.add(Component.translatable("tooltip.cherry.overdrive.cleave",
					client.options.keyUse.getTranslatedKeyMessage()).withStyle(ChatFormatting.GRAY));
		}
		// Inserted right after the first line (the item name).
		lines.addAll(Math.min(1, lines.size()), added);
	}
}
