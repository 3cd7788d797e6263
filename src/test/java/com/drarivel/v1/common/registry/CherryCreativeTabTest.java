/*
 * Checks CherryCreativeTab.orderedItems without starting the mod. It registers five items, or
 * reuses them if already there, and filters the ordering down to them. The two listed ids must
 * lead, in the preferred order, then the unlisted ones sorted by path, and the item from another
 * namespace must not appear.
 */
package com.drarivel.v1.common.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.CherryMod;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

/** The order of the creative tab's items. */
class CherryCreativeTabTest {
    @Test
    void listedItemsLeadInTheirOrderThenTheRestByPathAndOtherNamespacesStayOut() {
        // The items are given out of order and mixed with a foreign namespace, so the result can't
        // simply echo this list.
        List<Item> mine = List.of(item(CherryMod.id("zz_test_unlisted")), item(CherryMod.id("cp9")),
                item(Identifier.fromNamespaceAndPath("other", "aa_test_item")), item(CherryMod.id("aa_test_unlisted")),
                item(CherryMod.id("cr14")));

        List<String> order = CherryCreativeTab.orderedItems().stream()
                .filter(mine::contains)
                .map(item -> BuiltInRegistries.ITEM.getKey(item).getPath())
                .toList();

        // cr14 must come before cp9 as the preferred order sets, and aa_ must come before zz_ by
        // path, while other:aa_test_item must be left out.
        assertEquals(List.of("cr14", "cp9", "aa_test_unlisted", "zz_test_unlisted"), order);
    }

    /** The registered item under the id, registered here if no other test has. */
    private static Item item(Identifier id) {
        // The ITEM registry is shared across tests, so an id that is already registered is reused
        // and not registered twice.
        Item existing = BuiltInRegistries.ITEM.getValue(id);
        if (existing != null) return existing;
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        // The new item's properties carry the same key it is registered under.
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
