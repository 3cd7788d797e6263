// Stand-in for Minecraft's Item: only the members Cherry calls, doing plain work.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
	/** The components every new stack of this item starts with. */
	final Map<DataComponentType<?>, Object> components;
	final int maxStackSize;
	private final String descriptionId;

	public Item(Properties properties) {
		ResourceKey<Item> id = Objects.requireNonNull(properties.id, "Item id not set");
		Identifier location = id.identifier();
		this.descriptionId = (properties.blockDescription ? "block." : "item.")
				+ location.getNamespace() + "." + location.getPath();
		this.components = new IdentityHashMap<>(properties.components);
		this.maxStackSize = properties.maxStackSize;
	}

	@Override
	public Item asItem() {
		return this;
	}

	/** The translation key of the item's name. */
	public String getDescriptionId() {
		return descriptionId;
	}

	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public InteractionResult useOn(UseOnContext context) {
		return InteractionResult.PASS;
	}

	/** Called each tick for a stack held in an entity's inventory; slot is null outside the equipment slots. */
	public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
	}

	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 0;
	}

	public ItemUseAnimation getUseAnimation(ItemStack stack) {
		return ItemUseAnimation.NONE;
	}

	/** Each tick of a use in progress, with the ticks it has left. */
	public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
	}

	/** The use ran its full time; gives what the hand holds afterwards. */
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		return stack;
	}

	/** The user let go before the use ran out; true when the release did something. */
	public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		return false;
	}

	public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity entity) {
		return true;
	}

	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
			Consumer<Component> builder, TooltipFlag flag) {
	}

	/** The block the player looks at within reach, traced from the eyes along the view. */
	protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
		Vec3 from = player.getEyePosition();
		Vec3 to = from.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
		return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluid, CollisionContext.of(player)));
	}

	@Override
	public String toString() {
		return descriptionId;
	}

	/** What a tooltip is built in. */
	public interface TooltipContext {
		TooltipContext EMPTY = new TooltipContext() {
		};
	}

	public static class Properties {
		private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
		private @Nullable ResourceKey<Item> id;
		private boolean blockDescription;
		private int maxStackSize = 64;
		private boolean fireResistant;
		@Nullable EntityType<?> spawnEgg;

		public Properties setId(ResourceKey<Item> id) {
			this.id = id;
			return this;
		}

		/** Names the item after its block: block.namespace.path. */
		public Properties useBlockDescriptionPrefix() {
			blockDescription = true;
			return this;
		}

		public Properties stacksTo(int maxStackSize) {
			this.maxStackSize = maxStackSize;
			return this;
		}

		/** Makes the item wear out after this many uses; such an item does not stack. */
		public Properties durability(int maxDamage) {
			component(DataComponents.MAX_DAMAGE, maxDamage);
			return stacksTo(1);
		}

		public Properties rarity(Rarity rarity) {
			return component(DataComponents.RARITY, rarity);
		}

		public Properties fireResistant() {
			// Unlike Minecraft, which gives the item a fire damage resistance component, this only
			// sets a flag that is never read.
			fireResistant = true;
			return this;
		}

		public <T> Properties component(DataComponentType<T> type, T value) {
			components.put(type, value);
			return this;
		}

		/** An armour piece of the material for the slot of the type: durability, defence and how it is worn. */
		public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
			EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
			Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.getName());
			ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
					.add(Attributes.ARMOR, new AttributeModifier(modifierId,
							material.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), group)
					.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(modifierId,
							material.toughness(), AttributeModifier.Operation.ADD_VALUE), group);
			if (material.knockbackResistance() > 0.0F) {
				modifiers.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(modifierId,
						material.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);
			}
			component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers.build());
			component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot(), material.equipSound(), Optional.of(material.assetId())));
			// Unlike Minecraft, no enchantability or repair ingredient is taken from the material
			// here.
			return durability(type.getDurability(material.durability()));
		}

		/** Makes the item a spawn egg of the entity type. */
		public Properties spawnEgg(EntityType<?> type) {
			spawnEgg = type;
			return this;
		}
	}
}
