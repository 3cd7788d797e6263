// Stand-in for Minecraft's ItemStackTemplate: an unchanging record of a non-empty stack, to save, send and rebuild it.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ItemStackTemplate {
	/** {"id", "count", "damage" when worn, "components": the saved components by type id}. */
	public static final Codec<ItemStackTemplate> CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(ItemStackTemplate template) {
			JsonObject json = new JsonObject();
			JsonObject components = new JsonObject();
			// Only components set on the stack are recorded here. Minecraft's component patch also
			// records components removed from the item's defaults, which are saved as keys with a
			// leading "!".
			for (Map.Entry<DataComponentType<?>, Object> entry : template.components.entrySet()) {
				Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
				Codec<Object> codec = codec(entry.getKey());
				if (id == null || codec == null) {
					continue;
				}
				DataResult<JsonElement> value = codec.encode(entry.getValue());
				if (value.result().isEmpty()) {
					return DataResult.error(() -> "Cannot save component " + id + " of " + template.item);
				}
				components.add(id.toString(), value.result().get());
			}
			json.add("id", BuiltInRegistries.ITEM.byNameCodec().encode(template.item).result().orElseThrow());
			json.addProperty("count", template.count);
			// Wear is saved as a top-level "damage" field here. Minecraft keeps wear as the damage
			// component, saved under "components" with the rest.
			if (template.damage > 0) {
				json.addProperty("damage", template.damage);
			}
			if (!components.isEmpty()) {
				json.add("components", components);
			}
			return DataResult.success(json);
		}

		@Override
		public DataResult<ItemStackTemplate> decode(JsonElement json) {
			if (!json.isJsonObject() || !json.getAsJsonObject().has("id")) {
				return DataResult.error(() -> "Not an item stack: " + json);
			}
			JsonObject object = json.getAsJsonObject();
			return BuiltInRegistries.ITEM.byNameCodec().decode(object.get("id")).flatMap(item -> {
				Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
				if (object.has("components")) {
					for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("components").entrySet()) {
						DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
						Codec<Object> codec = type == null ? null : codec(type);
						if (codec == null) {
							return DataResult.error(() -> "Unknown component " + entry.getKey());
						}
						DataResult<Object> value = codec.decode(entry.getValue());
						if (value.result().isEmpty()) {
							return DataResult.error(() -> "Bad component " + entry.getKey() + ": " + entry.getValue());
						}
						components.put(type, value.result().get());
					}
				}
				int count = object.has("count") ? object.get("count").getAsInt() : 1;
				int damage = object.has("damage") ? object.get("damage").getAsInt() : 0;
				return DataResult.success(new ItemStackTemplate(item, count, damage, components));
			});
		}
	};
	/** The item id, count, wear, then the synced components as (type id, value) pairs. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public ItemStackTemplate decode(RegistryFriendlyByteBuf buf) {
			Item item = BuiltInRegistries.ITEM.getValue(Identifier.STREAM_CODEC.decode(buf));
			int count = ByteBufCodecs.VAR_INT.decode(buf);
			int damage = ByteBufCodecs.VAR_INT.decode(buf);
			Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
			for (int n = ByteBufCodecs.VAR_INT.decode(buf); n > 0; n--) {
				DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.STREAM_CODEC.decode(buf));
				components.put(type, streamCodec(type).decode(buf));
			}
			return new ItemStackTemplate(item, count, damage, components);
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, ItemStackTemplate template) {
			Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(template.item));
			ByteBufCodecs.VAR_INT.encode(buf, template.count);
			ByteBufCodecs.VAR_INT.encode(buf, template.damage);
			Map<Identifier, DataComponentType<?>> synced = new LinkedHashMap<>();
			for (DataComponentType<?> type : template.components.keySet()) {
				Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
				if (id != null && type.streamCodec() != null) {
					synced.put(id, type);
				}
			}
			ByteBufCodecs.VAR_INT.encode(buf, synced.size());
			synced.forEach((id, type) -> {
				Identifier.STREAM_CODEC.encode(buf, id);
				streamCodec(type).encode(buf, template.components.get(type));
			});
		}
	};

	private final Item item;
	private final int count;
	private final int damage;
	private final Map<DataComponentType<?>, Object> components;

	private ItemStackTemplate(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.damage = damage;
		this.components = components;
	}

	public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
		if (stack.isEmpty()) {
			throw new IllegalArgumentException("Empty stack has no template");
		}
		return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.damage(), stack.patch());
	}

	/** A new stack as recorded. */
	public ItemStack create() {
		ItemStack stack = new ItemStack(item, count);
		stack.apply(components, damage);
		return stack;
	}

	@SuppressWarnings("unchecked")
	private static Codec<Object> codec(DataComponentType<?> type) {
		return (Codec<Object>) type.codec();
	}

	@SuppressWarnings("unchecked")
	private static StreamCodec<? super RegistryFriendlyByteBuf, Object> streamCodec(DataComponentType<?> type) {
		return (StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.streamCodec();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStackTemplate other && item == other.item && count == other.count
				&& damage == other.damage && components.equals(other.components);
	}

	@Override
	public int hashCode() {
		return (31 * item.hashCode() + count) * 31 + components.hashCode();
	}
}
