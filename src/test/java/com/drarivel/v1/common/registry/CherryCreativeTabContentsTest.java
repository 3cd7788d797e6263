/*
 * Starts the mod through Host and asks the registered creative tab for its display items, as the
 * creative inventory would. It then compares them with every item registered under the mod's
 * namespace: the counts must match, each item must appear once, and the preferred order must lead.
 */
package com.drarivel.v1.common.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.CherryMod;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The tab the started mod registers, as the creative inventory fills it. */
class CherryCreativeTabContentsTest {
    @Test
    void theTabShowsEveryCherryItemOnceWithTheNamedOnesFirstInTheirOrder() {
        Host.start(message -> {
        });
        // The tab is looked up in the creative-tab registry by the identifier of its KEY.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CherryCreativeTab.KEY.identifier());
        List<Identifier> shown = tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(false)).stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()))
                .toList();

        List<Identifier> cherry = StreamSupport.stream(BuiltInRegistries.ITEM.spliterator(), false).map(BuiltInRegistries.ITEM::getKey)
                .filter(id -> id.getNamespace().equals(CherryMod.MOD_ID)).toList();
        // Equal sizes, together with a count of distinct shown ids that all belong to the mod,
        // mean each item appears exactly once. A duplicate would make the distinct count fall
        // below the size.
        assertEquals(cherry.size(), shown.size());
        assertEquals(cherry.size(), shown.stream().distinct().filter(cherry::contains).count());
        // Every named path is a registered item, and they lead the tab in the named order.
        assertEquals(CherryCreativeTab.PREFERRED_ORDER.stream().map(CherryMod::id).toList(),
                shown.subList(0, CherryCreativeTab.PREFERRED_ORDER.size()));
    }
}
