/*
 * Loads fabricator recipes from JSON data files on every data reload, keeps the parsed list for
 * the server and sends that list to players so the client holds its own copy. During a reload,
 * prepare reads each file into JSON, and apply hands the map to parse, which turns valid bodies
 * into Recipe records sorted by id and replaces the server list in one assignment. Player joins
 * and finished reloads both call send. Recipes are looked up by index into that sorted list. The
 * container helpers count matching items across the first size slots, whatever slot they sit in,
 * and remove them in slot order.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.network.FabricatorRecipesPayload;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Data-driven fabricator recipes: <em>unordered</em> ingredient lists (1 to 6 entries) that
 * produce one result stack after a given time. Data files live at
 * {@code data/<ns>/fabricating/<id>.json} with the fields {@code ingredients},
 * {@code result} and an optional {@code time}.
 *
 * The server keeps the loaded set; clients receive the same set over
 * {@link FabricatorRecipesPayload}.
 */
public final class FabricatorRecipes {
	/**
	 * Static holder only; nothing creates an instance.
	 */
	private FabricatorRecipes() {
	}

	/**
	 * Lists the .json files under the fabricating directory and maps each path back to an id, e.g.
	 * data/ns/fabricating/a.json becomes ns:a.
	 */
	public static final FileToIdConverter FILES = FileToIdConverter.json("fabricating");

	/**
	 * Bounds the JSON list when parsing and the network list when decoding, so a data file with
	 * seven entries fails to parse.
	 */
	public static final int MAX_INGREDIENTS = 6;
	/**
	 * Used when a file leaves out time; a value that is given must lie in 1 to 12000.
	 */
	public static final int DEFAULT_TIME = 200;

	/** @param count 1..64 */
	public record Ingredient(Item item, int count) {
		/**
		 * Reads the item by its registry name; an absent count becomes 1, and a count outside 1 to
		 * 64 makes the whole file fail.
		 */
		public static final Codec<Ingredient> CODEC = RecordCodecBuilder.create(i -> i.group(
				BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Ingredient::item),
				Codec.intRange(1, 64).optionalFieldOf("count", 1).forGetter(Ingredient::count)
		).apply(i, Ingredient::new));

		/**
		 * Writes the item as a registry reference, then the count as a var-int; decoding reads
		 * them in the same order.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.registry(Registries.ITEM), Ingredient::item,
				ByteBufCodecs.VAR_INT, Ingredient::count,
				Ingredient::new
		);
	}

	public record Recipe(Identifier id, List<Ingredient> ingredients, Ingredient result, int time) {
		/**
		 * Field order is id, ingredients, result, time on both encode and decode; a decoded
		 * ingredient list longer than MAX_INGREDIENTS is rejected.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Recipe> STREAM_CODEC = StreamCodec.composite(
				Identifier.STREAM_CODEC, Recipe::id,
				Ingredient.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_INGREDIENTS)), Recipe::ingredients,
				Ingredient.STREAM_CODEC, Recipe::result,
				ByteBufCodecs.VAR_INT, Recipe::time,
				Recipe::new
		);

		/** A fresh stack per call. */
		public ItemStack resultStack() {
			// Builds a new stack each time, so callers can insert or change it without touching
			// the recipe.
			return new ItemStack(result.item(), result.count());
		}
	}

	/** Datapack file body — the id comes from the file path, not the JSON. */
	record Body(List<Ingredient> ingredients, Ingredient result, int time) {
		/**
		 * An unknown item, an empty list, more than six ingredients or a time outside 1 to 12000
		 * yields an error, which parse logs before skipping that file.
		 */
		static final Codec<Body> CODEC = RecordCodecBuilder.create(i -> i.group(
				Ingredient.CODEC.listOf(1, MAX_INGREDIENTS).fieldOf("ingredients").forGetter(Body::ingredients),
				Ingredient.CODEC.fieldOf("result").forGetter(Body::result),
				Codec.intRange(1, 12000).optionalFieldOf("time", DEFAULT_TIME).forGetter(Body::time)
		).apply(i, Body::new));
	}

	/**
	 * Starts as an empty list so that all never returns null before the first load; volatile so
	 * other threads see each replacement list.
	 */
	private static volatile List<Recipe> server = List.of();
	private static volatile List<Recipe> client = List.of();

	/** All recipes as seen from the given logical side. */
	public static List<Recipe> all(boolean clientSide) {
		return clientSide ? client : server;
	}

	/** The recipe at {@code index}, or {@code null} for an index this side doesn't know. */
	public static @Nullable Recipe get(boolean clientSide, int index) {
		List<Recipe> list = all(clientSide);
		// An index past the end, e.g. 5 on a three-recipe list, or a negative one returns null
		// instead of throwing.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public static void acceptOnClient(List<Recipe> recipes) {
		// Copies so later edits to the caller's list can't change what this side sees.
		client = List.copyOf(recipes);
	}

	/** True iff {@code inventory} (the first {@code size} slots) holds every ingredient. */
	public static boolean has(Container inventory, int size, Recipe recipe) {
		for (Ingredient ingredient : recipe.ingredients()) {
			if (count(inventory, size, ingredient.item()) < ingredient.count()) return false;
		}
		return true;
	}

	/**
	 * Sums the stacks of item in slots 0 to size-1, e.g. slots with 10 and 5 give 15; size must
	 * not exceed the container's slot count.
	 */
	public static int count(Container inventory, int size, Item item) {
		int n = 0;
		for (int i = 0; i < size; i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(item)) n += stack.getCount();
		}
		return n;
	}

	/** Removes one crafting cycle's worth of ingredients from the input slots. */
	public static void consume(Container inventory, int size, Recipe recipe) {
		for (Ingredient ingredient : recipe.ingredients()) {
			int left = ingredient.count();
			// Drains the earliest slots first and stops once left reaches 0, e.g. needing 12 from
			// slots of 10 and 5 takes 10, then 2, leaving 3; call has first, as any shortfall is
			// left unremoved.
			for (int i = 0; i < size && left > 0; i++) {
				ItemStack stack = inventory.getItem(i);
				if (stack.is(ingredient.item())) {
					int took = Math.min(left, stack.getCount());
					stack.shrink(took);
					left -= took;
				}
			}
		}
		// One change notification after all shrinks so the container is marked changed.
		inventory.setChanged();
	}

	static List<Recipe> parse(Map<Identifier, JsonElement> files) {
		List<Recipe> out = new ArrayList<>();
		// Sorting by id makes the list order, and so every recipe index, the same no matter how
		// the incoming map iterates.
		for (Map.Entry<Identifier, JsonElement> file : new TreeMap<>(files).entrySet()) {
			// A failed file is logged and skipped; the other files still load.
			Body.CODEC.parse(JsonOps.INSTANCE, file.getValue())
					.ifSuccess(body -> out.add(new Recipe(file.getKey(), body.ingredients(), body.result(), body.time())))
					.ifError(error -> CherryMod.LOGGER.error("Cherry: fabricator recipe {} is invalid: {}",
							file.getKey(), error.message()));
		}
		return List.copyOf(out);
	}

	public static void init() {
		DataResourceLoader.get().registerReloadListener(CherryMod.id("fabricating"), registries ->
				new SimpleReloadListener<Map<Identifier, JsonElement>>() {
					@Override
					protected Map<Identifier, JsonElement> prepare(PreparableReloadListener.SharedState state) {
						// A file that fails to open or is not valid JSON is logged and left out
						// instead of stopping the reload.
						Map<Identifier, JsonElement> files = new TreeMap<>();
						for (Map.Entry<Identifier, Resource> entry
								: FILES.listMatchingResources(state.resourceManager()).entrySet()) {
							try (Reader reader = entry.getValue().openAsReader()) {
								files.put(FILES.fileToId(entry.getKey()), JsonParser.parseReader(reader));
							} catch (Exception e) {
								CherryMod.LOGGER.error("Cherry: could not read fabricator recipe {}", entry.getKey(), e);
							}
						}
						return files;
					}

					@Override
					protected void apply(Map<Identifier, JsonElement> files, PreparableReloadListener.SharedState state) {
						// Replaces the whole list at once; clients learn of it through the
						// end-of-reload hook, not here.
						server = parse(files);
						CherryMod.LOGGER.info("Cherry: {} fabricator recipes", server.size());
					}
				});
		// Join carries any recipes from the initial data-pack load; the reload hook re-syncs
		// everyone after a /reload.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, minecraft) ->
				send(handler.player));
		// Runs whether or not the reload succeeded, sending the current list to every online
		// player.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((minecraft, reloadManager, success) -> {
			for (ServerPlayer player : minecraft.getPlayerList().getPlayers()) send(player);
		});
	}

	static void send(ServerPlayer player) {
		// Skips players whose client has not registered this payload type.
		if (ServerPlayNetworking.canSend(player, FabricatorRecipesPayload.TYPE)) {
			ServerPlayNetworking.send(player, new FabricatorRecipesPayload(server));
		}
	}
}
