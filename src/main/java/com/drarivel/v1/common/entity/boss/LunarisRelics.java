package com.drarivel.v1.common.entity.boss;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.item.CherryItems;
import com.google.common.collect.Maps;

import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * Реликвии Лунариса: ядерный осколок и корона Селены.
 *
 * <p>Корона — неломающийся шлем: пока надета, воздух всегда полон, а урон
 * от падения отменяется ({@link #fallBlocked}).
 */
public final class LunarisRelics {

	/**
	 * Coreshard bonus amount.
	 */
	public static final int CORESHARD_BOOST = 2;
	public static final double CORESHARD_SKILL = 1.5;

	public static final ResourceKey<EquipmentAsset> CROWN_ASSET = ResourceKey.create(
			EquipmentAssets.ROOT_ID, CherryMod.id("crown_of_selene"));

	/** Материал короны; защита по слотам. */
	public static final ArmorMaterial CROWN_MATERIAL = new ArmorMaterial(
			37,
			Maps.newEnumMap(Map.of(
					ArmorType.BOOTS, 3,
					ArmorType.LEGGINGS, 6,
					ArmorType.CHESTPLATE, 8,
					ArmorType.HELMET, 3,
					ArmorType.BODY, 11)),
			15,
			SoundEvents.ARMOR_EQUIP_GOLD,
			3.0F,
			0.1F,
			ItemTags.REPAIRS_GOLD_ARMOR,
			CROWN_ASSET);

	private LunarisRelics() {
	}

	/** Свойства предмета короны. */
	public static Item.Properties crownProperties() {
		return new Item.Properties()
				.humanoidArmor(CROWN_MATERIAL, ArmorType.HELMET)
				.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
				.rarity(Rarity.EPIC)
				.fireResistant()
				.stacksTo(1);
	}

	/** Есть ли в инвентаре игрока ядерный осколок. */
	public static boolean carriesCoreshard(Player player) {
		// Any slot in the inventory counts, not just the hands.
		return player.getInventory().contains(stack -> stack.is(CherryItems.CORESHARD_OF_LUNARIS));
	}

	// ───── Корона Селены: воздух и защита от падения ─────

	/** Надета ли корона на голову. */
	public static boolean wearsCrown(LivingEntity entity) {
		return entity.getItemBySlot(EquipmentSlot.HEAD).is(CherryItems.CROWN_OF_SELENE);
	}

	public static void init() {
		// каждый тик сервера восполняем воздух игрокам в короне
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				breathe(player);
			}
		});

		// урон от падения отменяется, пока корона надета
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
				!fallBlocked(entity, source.is(DamageTypeTags.IS_FALL)));
	}

	public static void breathe(LivingEntity entity) {
		// Only writes when air is below max, so a player with full air is left unchanged.
		if (wearsCrown(entity) && entity.getAirSupply() < entity.getMaxAirSupply()) {
			entity.setAirSupply(entity.getMaxAirSupply());
		}
	}

	public static boolean fallBlocked(LivingEntity entity, boolean falling) {
		return falling && wearsCrown(entity);
	}
}
