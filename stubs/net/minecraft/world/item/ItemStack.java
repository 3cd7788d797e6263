// Stand-in for Minecraft's ItemStack: an item, a count, wear, and the components the stack carries.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
	public static final ItemStack EMPTY = new ItemStack();
	/** A stack as its template's fields; the empty stack as an empty object. */
	public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(ItemStack stack) {
			return stack.isEmpty() ? DataResult.success(new JsonObject())
					: ItemStackTemplate.CODEC.encode(ItemStackTemplate.fromNonEmptyStack(stack));
		}

		@Override
		public DataResult<ItemStack> decode(JsonElement json) {
			if (json.isJsonObject() && json.getAsJsonObject().isEmpty()) {
				return DataResult.success(EMPTY);
			}
			return ItemStackTemplate.CODEC.decode(json).map(ItemStackTemplate::create);
		}
	};

	private final @Nullable Item item;
	private final Map<DataComponentType<?>, Object> components;
	private int count;
	/**
	 * Wear is a field of its own here, kept apart from the components, while in Minecraft it is
	 * the damage component.
	 */
	private int damage;

	private ItemStack() {
		this.item = null;
		this.components = new IdentityHashMap<>();
	}

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item.asItem();
		this.components = new IdentityHashMap<>(this.item.components);
		this.count = count;
	}

	public boolean isEmpty() {
		return item == null || item == Items.AIR || count <= 0;
	}

	/** The item; air for an empty stack. */
	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item item) {
		return getItem() == item;
	}

	/** Whether the item is in the tag, as the item registry's tags say. */
	public boolean is(TagKey<Item> tag) {
		return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/** Uses up amount of the stack, unless the user is a player who builds without spending. */
	public void consume(int amount, @Nullable LivingEntity entity) {
		if (!(entity instanceof Player player && player.hasInfiniteMaterials())) {
			shrink(amount);
		}
	}

	/** Takes up to amount off this stack into a new one. */
	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		return copyWithCount(getCount());
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(item, count);
		copy.components.clear();
		copy.components.putAll(components);
		copy.damage = damage;
		return copy;
	}

	/** Cuts the count down to at most max. */
	public void limitSize(int max) {
		if (!isEmpty() && count > max) {
			setCount(max);
		}
	}

	public int getMaxStackSize() {
		// This reads the item, while Minecraft reads the stack's max stack size component, which
		// one stack can change.
		return getItem().maxStackSize;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	/** Sets the component; returns the value it had before, or null. */
	@SuppressWarnings("unchecked")
	public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
		if (isEmpty()) {
			return null;
		}
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	/** The components that differ from the item's own, for saving and sending. */
	Map<DataComponentType<?>, Object> patch() {
		Map<DataComponentType<?>, Object> patch = new IdentityHashMap<>();
		components.forEach((type, value) -> {
			if (!Objects.equals(getItem().components.get(type), value)) {
				patch.put(type, value);
			}
		});
		return patch;
	}

	int damage() {
		return damage;
	}

	/** Restores the patch and wear a template recorded. */
	void apply(Map<DataComponentType<?>, Object> patch, int damage) {
		components.putAll(patch);
		this.damage = damage;
	}

	/** Wears out with use: it has a durability and is not unbreakable. */
	public boolean isDamageableItem() {
		return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE);
	}

	public boolean isDamaged() {
		return isDamageableItem() && damage > 0;
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
	}

	public int getMaxDamage() {
		return getOrDefault(DataComponents.MAX_DAMAGE, 0);
	}

	/** Wears the stack by amount; at its durability it breaks and is used up. */
	public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
		// Enchantments play no part here, unlike Minecraft, where Unbreaking can cancel the wear.
		if (!isDamageableItem() || entity instanceof Player player && player.hasInfiniteMaterials()) {
			return;
		}
		int worn = damage + amount;
		if (worn >= getMaxDamage()) {
			shrink(1);
			damage = 0;
		} else {
			damage = worn;
		}
	}

	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return getItem().use(level, player, hand);
	}

	public InteractionResult useOn(UseOnContext context) {
		return getItem().useOn(context);
	}

	/** Ticks a use lasts at most. */
	public int getUseDuration(LivingEntity entity) {
		return getItem().getUseDuration(this, entity);
	}

	public ItemUseAnimation getUseAnimation() {
		return getItem().getUseAnimation(this);
	}

	/** Each tick of a use in progress, with the ticks it has left. */
	public void onUseTick(Level level, LivingEntity entity, int remaining) {
		getItem().onUseTick(level, entity, this, remaining);
	}

	/** The user let go with timeLeft ticks of the use remaining. */
	public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
		getItem().releaseUsing(this, level, entity, timeLeft);
	}

	/** The use ran its full time; gives what the hand holds afterwards. */
	public ItemStack finishUsingItem(Level level, LivingEntity entity) {
		return getItem().finishUsingItem(this, level, entity);
	}

	/** Whether mining the block with this stack yields its drops. */
	public boolean isCorrectToolForDrops(BlockState state) {
		Tool tool = get(DataComponents.TOOL);
		return tool != null && tool.isCorrectForDrops(state);
	}

	public Component getHoverName() {
		// Name components are ignored here, while Minecraft shows a custom or item name first.
		return Component.translatable(getItem().getDescriptionId());
	}

	/** Same item with the same components and wear, whatever the counts. */
	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem() && a.components.equals(b.components) && a.damage == b.damage;
	}

	/** Equal in everything, counts too. */
	public static boolean matches(ItemStack a, ItemStack b) {
		return a.getCount() == b.getCount() && (a.isEmpty() && b.isEmpty() || isSameItemSameComponents(a, b));
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
