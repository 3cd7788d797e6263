/*
 * Registers one creative-mode tab under KEY and fills it through orderedItems(), which is called
 * each time the game asks the tab for its display items. Every item in the mod namespace goes into
 * the tab: paths listed in PREFERRED_ORDER come first in list order, and all other items follow
 * sorted by path. Registration runs in TAB's static initializer, so the empty init() only has to
 * load the class. The icon supplier looks up apex1_rocket only when the icon is asked for.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CherryCreativeTab {
    public static final ResourceKey<CreativeModeTab> KEY = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            CherryMod.id("cherry")
    );

    /**
     * Paths here carry no namespace and their list position is the sort key, so moving an entry
     * moves that item in the tab. A path with no registered item simply matches nothing. If a path
     * is listed twice, indexOf returns the first position and the second entry has no effect.
     */
    static final List<String> PREFERRED_ORDER = List.of(
            "apex1_rocket",
            "stratos_900",
            "aegis_x",
            "guided_missile",
            "launch_pad",
            "propellant_canister",
            "cr14",
            "cp9",
            "cs50",
            "cx12",
            "c_pistol",
            "cr14_magazine",
            "cp9_magazine",
            "cs50_magazine",
            "cx12_magazine",
            "c_pistol_magazine",
            "titanium_carbon_plate",
            "precision_barrel_component",
            "regolith_powder",
            "apex1_booster",
            "railgun_barrel",
            "pressure_suit_helmet",
            "pressure_suit_chestplate",
            "pressure_suit_leggings",
            "pressure_suit_boots",
            "pressure_field_projector",
            "ultrasonic_cutter",
            "cryo_canister",
            "lunar_regolith_core",
            "cosmic_helium3_cell",
            "void_quartz_fragment",
            "cherry_core",
            "astral_catalyst",
            "astraea_seal_console",
            "resonance_crucible",
            "advanced_cherry_fabricator",
            "lunar_regolith",
            "lunar_mare_regolith",
            "lunar_stone",
            "lunar_basalt",
            "scorched_regolith",
            "regolith_core_ore",
            "helium3_geyser",
            "void_quartz_cluster",
            "martian_stone",
            "martian_ferrite_ore",
            "perchlorate_salt_ore",
            "raw_martian_ferrite",
            "martian_ferrite_ingot",
            "perchlorate_salt",
            "perchlorate_propellant",
            "thermal_lining"
    );

    /**
     * The icon lambda defers the registry lookup to when the icon is needed, so creating TAB does
     * not need apex1_rocket to be registered yet.
     */
    public static final CreativeModeTab TAB = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            KEY,
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cherry.cherry"))
                    .icon(() -> new ItemStack(
                            BuiltInRegistries.ITEM.getValue(CherryMod.id("apex1_rocket"))
                    ))
                    .displayItems((parameters, output) -> orderedItems().forEach(output::accept))
                    .build()
    );

    private CherryCreativeTab() {
    }

    /** All items of the mod namespace, listed ones in {@link #PREFERRED_ORDER} first and
     *  the rest after them sorted by path. */
    public static List<Item> orderedItems() {
        // Scans the whole item registry and keeps only entries whose namespace equals the mod id;
        // before sorting, the order is the registry's iteration order.
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (CherryMod.MOD_ID.equals(id.getNamespace())) {
                items.add(item);
            }
        }
        // Listed items sort by their index and unlisted items get Integer.MAX_VALUE, so they tie
        // after every listed item and the path comparison then orders them. Example: cr14 has
        // index 6 and cp9 has index 7, so cr14 comes first even though a plain path order would
        // put cp9 first.
        items.sort(Comparator
                .comparingInt((Item item) -> {
                    String path = BuiltInRegistries.ITEM.getKey(item).getPath();
                    int index = PREFERRED_ORDER.indexOf(path);
                    return index < 0 ? Integer.MAX_VALUE : index;
                })
                .thenComparing(item -> BuiltInRegistries.ITEM.getKey(item).getPath())
        );
        // Each call builds and returns a new mutable list.
        return items;
    }

    /**
     * Calling this loads the class and so runs TAB's registration, once.
     */
    public static void init() {
    }
}
