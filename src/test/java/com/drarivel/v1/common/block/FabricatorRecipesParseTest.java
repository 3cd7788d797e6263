/*
 * Parses three in-memory recipe files holding 0, MAX_INGREDIENTS and MAX_INGREDIENTS + 1 arrow
 * ingredients, and checks that only the one at the limit becomes a recipe.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.CherryMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FabricatorRecipesParseTest {

    private static JsonElement withIngredients(int count) {
        String arrow = "{\"item\": \"minecraft:arrow\"}";
        // Joins count copies of the arrow ingredient into the list, with a bow as the result.
        return JsonParser.parseString("{\"ingredients\": [" + String.join(", ", Collections.nCopies(count, arrow))
                + "], \"result\": {\"item\": \"minecraft:bow\"}}");
    }

    @Test
    void ingredientListsMustHoldOneToSixEntries() {
        Items.ARROW.toString(); // loading Items registers the vanilla items the files name
        Map<Identifier, JsonElement> files = Map.of(
                CherryMod.id("none"), withIngredients(0),
                CherryMod.id("six"), withIngredients(FabricatorRecipes.MAX_INGREDIENTS),
                CherryMod.id("seven"), withIngredients(FabricatorRecipes.MAX_INGREDIENTS + 1));
        // A list of exactly one id means both the empty list and the one over the limit were
        // rejected.
        assertEquals(List.of(CherryMod.id("six")),
                FabricatorRecipes.parse(files).stream().map(FabricatorRecipes.Recipe::id).toList());
    }
}
