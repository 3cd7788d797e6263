// Stand-in for Minecraft's DataComponents: the vanilla item data components Cherry reads and sets.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.UseEffects;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
	/**
	 * Saves any int here, unlike Minecraft, whose max damage codec accepts only positive values.
	 */
	public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b
		.persistent(Codec.INT)
		.networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", b -> b
		.persistent(Unit.CODEC)
		.networkSynchronized(Unit.STREAM_CODEC));
	/**
	 * No saving or network codec, unlike Minecraft, where these five components are saved and
	 * synced.
	 */
	public static final DataComponentType<Rarity> RARITY = register("rarity", UnaryOperator.identity());
	public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", UnaryOperator.identity());
	public static final DataComponentType<Tool> TOOL = register("tool", UnaryOperator.identity());
	public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", UnaryOperator.identity());
	public static final DataComponentType<UseEffects> USE_EFFECTS = register("use_effects", UnaryOperator.identity());

	private DataComponents() {
	}

	private static <T> DataComponentType<T> register(String path, UnaryOperator<DataComponentType.Builder<T>> builder) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(path), builder.apply(DataComponentType.builder()).build());
	}
}
