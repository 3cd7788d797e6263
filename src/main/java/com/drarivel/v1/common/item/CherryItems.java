/*
 * Creates and registers the mod's item instances, one static final field each, in declaration
 * order as the class initializes. Each field goes through register, which builds a registry key
 * from the name, sets it on the properties and only then lets the factory build the item, so every
 * constructor sees properties that already carry their id. The vessel and aircraft lookups map a
 * type's string id back to one of these fields. Calling init forces the class to load, and with it
 * every registration.
 */
package com.drarivel.v1.common.item;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftType;
import com.drarivel.v1.common.aircraft.AircraftTypes;
import com.drarivel.v1.common.entity.CherryEntities;
import com.drarivel.v1.common.entity.boss.LunarisRelics;
import com.drarivel.v1.common.entity.guard.GuardHalberd;
import com.drarivel.v1.common.entity.robot.SecurityRobotItem;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmTypes;
import com.drarivel.v1.common.naval.VesselType;
import com.drarivel.v1.common.naval.VesselTypes;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;

/** The mod's main items; registered when the class is loaded. */
public final class CherryItems {

    private CherryItems() {
    }

    /**
     * The four lunar materials use LunarMaterialItem, which receives the name twice: once as the
     * registry path, and once as a string handed to the item itself.
     */
    public static final Item LUNAR_REGOLITH_CORE = register("lunar_regolith_core",
            p -> new LunarMaterialItem(p, "lunar_regolith_core", 2),
            new Item.Properties().rarity(Rarity.RARE));

    /**
     * Unlike the regolith core, this cell stacks only to 16, the same cap used for the canisters,
     * propellants and magazines below.
     */
    public static final Item COSMIC_HELIUM3_CELL = register("cosmic_helium3_cell",
            p -> new LunarMaterialItem(p, "cosmic_helium3_cell", 2),
            new Item.Properties().rarity(Rarity.RARE).stacksTo(16));

    public static final Item VOID_QUARTZ_FRAGMENT = register("void_quartz_fragment",
            p -> new LunarMaterialItem(p, "void_quartz_fragment", 2),
            new Item.Properties().rarity(Rarity.RARE));

    /**
     * fireResistant keeps the dropped item from burning in fire or lava. Every entry in this class
     * that calls it is also EPIC rarity.
     */
    public static final Item ASTRAL_CATALYST = register("astral_catalyst",
            p -> new LunarMaterialItem(p, "astral_catalyst", 2),
            new Item.Properties().rarity(Rarity.EPIC).fireResistant().stacksTo(16));

    // --- Lunaris relics -----------------------------------------------------
    public static final Item CORESHARD_OF_LUNARIS = register("coreshard_of_lunaris",
            p -> new LunarMaterialItem(p, "coreshard_of_lunaris", 3),
            new Item.Properties().rarity(Rarity.EPIC).fireResistant().stacksTo(1));

    /**
     * Relics are capped at one per stack and resist fire.
     */
    public static final Item GRAVITON_SIPHON = register("graviton_siphon",
            p -> new GravitonSiphonItem(p, 3),
            new Item.Properties().rarity(Rarity.EPIC).fireResistant().stacksTo(1));

    /**
     * The properties come from LunarisRelics.crownProperties() instead of being built here, and
     * register still calls setId on that returned object before the CherryItem is made.
     */
    public static final Item CROWN_OF_SELENE = register("crown_of_selene",
            p -> new CherryItem(p, 3), LunarisRelics.crownProperties());

    public static final Item CHERRY_CORE = register("cherry_core",
            p -> new CherryItem(p, 2),
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    /**
     * durability(64) gives the cutter 64 points of wear before it breaks, and it also limits the
     * cutter to a stack of one, because damageable items cannot stack.
     */
    public static final Item ULTRASONIC_CUTTER = register("ultrasonic_cutter",
            UltrasonicCutterItem::new,
            new Item.Properties().durability(64).rarity(Rarity.UNCOMMON));

    /** Depletable containment canister — right-click a Helium Geyser to capture. */
    public static final Item CRYO_CANISTER = register("cryo_canister",
            CryoCanisterItem::new,
            new Item.Properties().stacksTo(16));

    public static final Item PROPELLANT_CANISTER = register("propellant_canister",
            p -> new CherryItem(p, 2),
            new Item.Properties().stacksTo(16));

    /**
     * Raw ferrite and its ingot differ only in rarity; both are a plain CherryItem.
     */
    public static final Item RAW_MARTIAN_FERRITE = register("raw_martian_ferrite",
            p -> new CherryItem(p, 1), new Item.Properties());

    public static final Item MARTIAN_FERRITE_INGOT = register("martian_ferrite_ingot",
            p -> new CherryItem(p, 1),
            new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Item PERCHLORATE_SALT = register("perchlorate_salt",
            p -> new CherryItem(p, 1),
            new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Item PERCHLORATE_PROPELLANT = register("perchlorate_propellant",
            p -> new CherryItem(p, 2),
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));

    public static final Item THERMAL_LINING = register("thermal_lining",
            p -> new CherryItem(p, 2),
            new Item.Properties().stacksTo(16));

    /**
     * RocketItem::new is passed directly as the factory, so the rocket's constructor takes only
     * the properties.
     */
    public static final Item APEX1_ROCKET = register("apex1_rocket",
            RocketItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    /**
     * The entity type is wrapped in a supplier, so CherryEntities.STRATOS_900 is read when the
     * item calls it, not while this field initializes. The AircraftTypes entry is passed directly.
     */
    public static final Item STRATOS_900 = register("stratos_900",
            p -> new AircraftItem(p, () -> CherryEntities.STRATOS_900, AircraftTypes.STRATOS_900),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    /**
     * Vessel items follow the aircraft pattern: a deferred entity type plus a VesselTypes entry.
     */
    public static final Item LEVIATHAN = register("leviathan",
            p -> new VesselItem(p, () -> CherryEntities.LEVIATHAN, VesselTypes.LEVIATHAN),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    public static final Item DREADNOUGHT = register("dreadnought",
            p -> new VesselItem(p, () -> CherryEntities.DREADNOUGHT, VesselTypes.DREADNOUGHT),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    public static final Item AEGIS_X = register("aegis_x",
            p -> new AircraftItem(p, () -> CherryEntities.AEGIS_X, AircraftTypes.AEGIS_X),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    public static final Item GUIDED_MISSILE = register("guided_missile",
            p -> new CherryItem(p, 2),
            new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    // --- Firearms (one item per platform) -----------------------------------
    public static final Item CR14 = register("cr14",
            p -> new CherryFirearmItem(p, FirearmTypes.CR14, 2),
            new Item.Properties().rarity(Rarity.RARE));
    public static final Item CP9 = register("cp9",
            p -> new CherryFirearmItem(p, FirearmTypes.CP9, 2),
            new Item.Properties().rarity(Rarity.RARE));
    /**
     * CS50 is the only firearm here with EPIC rarity.
     */
    public static final Item CS50 = register("cs50",
            p -> new CherryFirearmItem(p, FirearmTypes.CS50, 2),
            new Item.Properties().rarity(Rarity.EPIC));
    public static final Item CX12 = register("cx12",
            p -> new CherryFirearmItem(p, FirearmTypes.CX12, 2),
            new Item.Properties().rarity(Rarity.RARE));

    /** Magazines, one per platform. */
    public static final Item CR14_MAGAZINE = register("cr14_magazine",
            p -> new CherryItem(p, 1), new Item.Properties().stacksTo(16));
    public static final Item CP9_MAGAZINE = register("cp9_magazine",
            p -> new CherryItem(p, 1), new Item.Properties().stacksTo(16));
    public static final Item CS50_MAGAZINE = register("cs50_magazine",
            p -> new CherryItem(p, 1), new Item.Properties().stacksTo(16));
    public static final Item CX12_MAGAZINE = register("cx12_magazine",
            p -> new CherryItem(p, 1), new Item.Properties().stacksTo(16));
    /**
     * The magazine for C_PISTOL, which is declared further down, away from the other firearms.
     */
    public static final Item C_PISTOL_MAGAZINE = register("c_pistol_magazine",
            p -> new CherryItem(p, 1), new Item.Properties().stacksTo(16));

    public static final Item TITANIUM_CARBON_PLATE = register("titanium_carbon_plate",
            p -> new CherryItem(p, 1), new Item.Properties());

    public static final Item PRECISION_BARREL_COMPONENT = register("precision_barrel_component",
            p -> new CherryItem(p, 1),
            new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Item REGOLITH_POWDER = register("regolith_powder",
            p -> new CherryItem(p, 1), new Item.Properties());

    public static final Item APEX1_BOOSTER = register("apex1_booster",
            p -> new CherryItem(p, 1),
            new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Item RAILGUN_BARREL = register("railgun_barrel",
            p -> new CherryItem(p, 1),
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Declared apart from the other firearms, but built the same way as them.
     */
    public static final Item C_PISTOL = register("c_pistol",
            p -> new CherryFirearmItem(p, FirearmTypes.C_PISTOL, 2),
            new Item.Properties().rarity(Rarity.RARE));

    /**
     * As with the crown, the halberd's properties come from its own class, via
     * GuardHalberd.properties().
     */
    public static final Item GUARD_HALBERD = register("guard_halberd",
            p -> new CherryItem(p, 1), GuardHalberd.properties());

    /**
     * SecurityRobotItem is the item form; the robot's spawn egg is registered separately in
     * DefenseItems.
     */
    public static final Item SECURITY_ROBOT = register("security_robot",
            p -> new SecurityRobotItem(p, 3),
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    public static final Item ELEVATOR_CABIN = register("elevator_cabin",
            p -> new ElevatorCabinItem(p, 2),
            new Item.Properties().stacksTo(1));

    // --- Pressure Suit set --------------------------------------------------
    public static final Item PRESSURE_SUIT_HELMET = register("pressure_suit_helmet",
            p -> new CherryItem(p, 1),
            new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.HELMET));
    /**
     * All four suit pieces share PressureSuit.MATERIAL and differ only in ArmorType, which decides
     * the slot each piece equips to.
     */
    public static final Item PRESSURE_SUIT_CHESTPLATE = register("pressure_suit_chestplate",
            p -> new CherryItem(p, 1),
            new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.CHESTPLATE));
    public static final Item PRESSURE_SUIT_LEGGINGS = register("pressure_suit_leggings",
            p -> new CherryItem(p, 1),
            new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.LEGGINGS));
    public static final Item PRESSURE_SUIT_BOOTS = register("pressure_suit_boots",
            p -> new CherryItem(p, 1),
            new Item.Properties().humanoidArmor(PressureSuit.MATERIAL, ArmorType.BOOTS));

    /**
     * Builds the key in the item registry and sets it on the properties before applying the
     * factory, because the item is constructed from those properties and reads its id from them.
     * The value returned is the instance stored in the registry, which is what each static field
     * then holds.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory,
                                 Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, CherryMod.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** The registered item for a vessel type. */
    public static Item vessel(VesselType type) {
        // Matches on the type's string id, so a type with id "leviathan" returns LEVIATHAN. A
        // VesselType declared elsewhere resolves here only once a case exists for its id.
        return switch (type.id()) {
            case "leviathan" -> LEVIATHAN;
            case "dreadnought" -> DREADNOUGHT;
            // Any id other than the two above throws instead of returning null, so a caller never
            // receives a missing item.
            default -> throw new IllegalArgumentException("no item for vessel type " + type.id());
        };
    }

    /** The registered item for an aircraft type. */
    public static Item aircraft(AircraftType type) {
        // Also keyed by string id. "stratos_900" and "aegis_x" return the aircraft items, while
        // the ids "leviathan" and "dreadnought" return the same items that vessel() gives.
        return switch (type.id()) {
            case "stratos_900" -> STRATOS_900;
            case "leviathan" -> LEVIATHAN;
            case "dreadnought" -> DREADNOUGHT;
            case "aegis_x" -> AEGIS_X;
            // An unknown id throws IllegalArgumentException, with the id in the message.
            default -> throw new IllegalArgumentException("no item for aircraft type " + type.id());
        };
    }

    /** Touches the class so its static fields register. */
    public static void init() {
    }
}
