/*
 * Starts the mod, then checks the registered items and the JSON shipped under data/cherry. Every
 * problem is added as a line of text to one list, which must end empty, so one run reports all
 * faults. Each mod block item needs a loot table file, and it needs the pickaxe mineable tag if it
 * requires the right tool. Loot tables and recipes are walked recursively by check, and the Moon
 * dimension and biome files are read for the biome name and the monster spawns.
 */
package com.drarivel.v1.common.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.entity.CherryEntities;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The mod's loot tables, mining tag, recipes and Moon biome, read as shipped after the start: each names only what the mod registers. */
class ShippedDataTest {
    /**
     * Maps a JSON key to the registry its string values must be found in. For example, "name" in a
     * loot entry resolves as an item and "include" as a data component type.
     */
    private static final Map<String, Registry<?>> LOOT_AND_RECIPE_FIELDS = Map.of("name", BuiltInRegistries.ITEM,
            "block", BuiltInRegistries.BLOCK, "include", BuiltInRegistries.DATA_COMPONENT_TYPE,
            "input", BuiltInRegistries.ITEM, "material", BuiltInRegistries.ITEM, "id", BuiltInRegistries.ITEM);

    @Test
    void everyBlockItemDropsAndTheDataNamesOnlyRegisteredIds() throws Exception {
        Host.start(message -> {
        });
        List<String> faults = new ArrayList<>();
        // Walks every registered item, and each check below keeps only those in the mod's
        // namespace.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // The regolith core ore alone is built with noLootTable().
            if (item instanceof BlockItem && id.getNamespace().equals(CherryMod.MOD_ID)
                    && !id.equals(BuiltInRegistries.BLOCK.getKey(LunarBlocks.REGOLITH_CORE_ORE))
                    && ShippedDataTest.class.getClassLoader().getResource("data/cherry/loot_table/blocks/" + id.getPath() + ".json") == null) {
                faults.add("no loot table: " + id);
            }
            // A block that needs the right tool drops only when its tag names the pickaxe as that tool.
            if (item instanceof BlockItem block && id.getNamespace().equals(CherryMod.MOD_ID)
                    && block.getBlock().defaultBlockState().requiresCorrectToolForDrops()
                    && !block.getBlock().defaultBlockState().is(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/pickaxe")))) {
                faults.add("not mineable: " + id);
            }
        }
        for (String folder : List.of("loot_table/blocks", "recipe")) {
            // Files.list is not recursive, so only files directly in each folder are read. Path.of
            // on the resource URI needs the folder to be on the default file system, as it is when
            // resources are a directory.
            try (Stream<Path> files = Files.list(Path.of(ShippedDataTest.class.getClassLoader().getResource("data/cherry/" + folder).toURI()))) {
                for (Path file : files.toList()) {
                    // Each file starts with an empty field name, so the top-level object is walked
                    // by its keys.
                    check(JsonParser.parseString(Files.readString(file)), "", LOOT_AND_RECIPE_FIELDS, faults);
                }
            }
        }
        JsonElement moon = read("dimension/moon.json");
        assertEquals("cherry:moon", moon.getAsJsonObject().getAsJsonObject("generator").getAsJsonObject("settings").get("biome").getAsString());
        JsonElement monsters = read("worldgen/biome/moon.json").getAsJsonObject().getAsJsonObject("spawners").get("monster");
        // Each monster spawn's "type" must name a registered entity type.
        check(monsters, "", Map.of("type", BuiltInRegistries.ENTITY_TYPE), faults);
        assertEquals(List.of(), faults);
        // The spawns must name exactly these three entities, and repeated entries collapse in the
        // set.
        assertEquals(Set.of(CherryEntities.SELENITE_STALKER, CherryEntities.VOID_DRIFTER, CherryEntities.REGOLITH_DEVOURER),
                monsters.getAsJsonArray().asList().stream().map(spawn -> BuiltInRegistries.ENTITY_TYPE.getValue(
                        Identifier.parse(spawn.getAsJsonObject().get("type").getAsString()))).collect(Collectors.toSet()));
    }

    private static JsonElement read(String path) throws Exception {
        try (var reader = new InputStreamReader(ShippedDataTest.class.getClassLoader().getResourceAsStream("data/cherry/" + path),
                StandardCharsets.UTF_8)) {
            // The resource is read as UTF-8 and parsed whole.
            return JsonParser.parseReader(reader);
        }
    }

    /** Checks each id under one of the fields in its registry, and each component under "components" against its codec. */
    private static void check(JsonElement json, String field, Map<String, Registry<?>> fields, List<String> faults) {
        if (json.isJsonObject() && field.equals("components")) {
            json.getAsJsonObject().entrySet().forEach(component -> {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(component.getKey()));
                // An entry counts as a fault if its key names no registered component type or its
                // codec gives no decoded result for the value.
                if (type == null || type.codec().decode(component.getValue()).result().isEmpty()) {
                    faults.add("component " + component);
                }
            });
        } else if (json.isJsonObject()) {
            // Each value is walked under its own key, so a string's field is the key of its
            // nearest enclosing object.
            json.getAsJsonObject().entrySet().forEach(entry -> check(entry.getValue(), entry.getKey(), fields, faults));
        } else if (json.isJsonArray()) {
            // Array elements keep the array's key, so each id in a list under "input" is checked
            // as an item.
            json.getAsJsonArray().forEach(element -> check(element, field, fields, faults));
        } else if (fields.containsKey(field) && fields.get(field).getValue(Identifier.parse(json.getAsString())) == null) {
            faults.add(field + " " + json.getAsString());
        }
    }
}
