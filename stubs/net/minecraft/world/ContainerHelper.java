// Stand-in for Minecraft's ContainerHelper: taking from slot lists, and saving them as a list of numbered stacks.
package net.minecraft.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
	/** The non-empty slots, each as its stack's fields plus "Slot". */
	private static final Codec<Map<Integer, ItemStack>> SLOTS = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(Map<Integer, ItemStack> slots) {
			JsonArray array = new JsonArray();
			for (Map.Entry<Integer, ItemStack> entry : slots.entrySet()) {
				DataResult<JsonElement> stack = ItemStack.OPTIONAL_CODEC.encode(entry.getValue());
				if (stack.result().isEmpty()) {
					return DataResult.error(() -> "Cannot save slot " + entry.getKey());
				}
				JsonObject object = stack.result().get().getAsJsonObject();
				object.addProperty("Slot", entry.getKey());
				array.add(object);
			}
			return DataResult.success(array);
		}

		@Override
		public DataResult<Map<Integer, ItemStack>> decode(JsonElement json) {
			if (!json.isJsonArray()) {
				return DataResult.error(() -> "Not a slot list: " + json);
			}
			Map<Integer, ItemStack> slots = new TreeMap<>();
			for (JsonElement element : json.getAsJsonArray()) {
				JsonObject object = element.getAsJsonObject().deepCopy();
				int slot = object.remove("Slot").getAsInt();
				ItemStack.OPTIONAL_CODEC.decode(object).result().ifPresent(stack -> slots.put(slot, stack));
			}
			return DataResult.success(slots);
		}
	};

	private ContainerHelper() {
	}

	/** Splits up to amount off the slot's stack. */
	public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
		return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
				? items.get(slot).split(amount) : ItemStack.EMPTY;
	}

	/** Empties the slot and gives what was in it. */
	public static ItemStack takeItem(List<ItemStack> items, int slot) {
		return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
	}

	public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
		Map<Integer, ItemStack> slots = new TreeMap<>();
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isEmpty()) {
				slots.put(i, items.get(i));
			}
		}
		output.store("Items", SLOTS, slots);
	}

	/** Puts each saved stack in its slot; slots not in the input are left as they are. */
	public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
		input.read("Items", SLOTS).ifPresent(slots -> slots.forEach((slot, stack) -> {
			if (slot >= 0 && slot < items.size()) {
				items.set(slot, stack);
			}
		}));
	}
}
