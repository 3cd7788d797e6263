/*
 * Registers the mod's machine and airfield blocks, each field holding what
 * BlockRegistration.blockWithItem returns, so every block also gets a block item of the same id
 * whose tooltip ends with the given number of hint lines. Registration runs in field order when
 * the class loads, and init is the empty hook that forces that load. Block properties set map
 * colour, hardness and blast resistance, sound, tool requirement, occlusion, light and piston
 * behaviour; the item properties set only rarity. CherryBlockEntities binds several of its types
 * to these fields.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.common.airport.ArrestingWireBlock;
import com.drarivel.v1.common.airport.AtcConsoleBlock;
import com.drarivel.v1.common.airport.AtcRadarBlock;
import com.drarivel.v1.common.airport.CatapultTrackBlock;
import com.drarivel.v1.common.airport.PapiLightBlock;
import com.drarivel.v1.common.defense.AutoTurretBlock;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The mod's machines and airfield blocks: launch pad, crucible, fabricator, field projector,
 * security terminal, auto turret, and the PAPI light, deck gear and ATC blocks.
 */
public final class CherryBlocks {

    private CherryBlocks() {
    }

    // ------------------------------------------------------------------
    // Machines
    // ------------------------------------------------------------------

    /** The 3×3 launch pad; placing it needs the eight blocks around the clicked one free. */
    public static final LaunchpadBlock LAUNCH_PAD = BlockRegistration.blockWithItem("launch_pad",
            LaunchpadBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion()
                    .pushReaction(PushReaction.BLOCK),
            2, new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * It emits light level 7 in every state, and it is the only item here with RARE rarity.
     */
    public static final ResonanceCrucibleBlock RESONANCE_CRUCIBLE = BlockRegistration.blockWithItem("resonance_crucible",
            ResonanceCrucibleBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion()
                    .lightLevel(state -> 7),
            2, new Item.Properties().rarity(Rarity.RARE));

    /**
     * FabricatorMenu.stillValid compares the block at the menu's position with this field, so
     * replacing the block ends the menu's validity.
     */
    public static final FabricatorBlock ADVANCED_CHERRY_FABRICATOR = BlockRegistration.blockWithItem(
            "advanced_cherry_fabricator",
            FabricatorBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PINK).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion(),
            1, new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Light level 10 is the brightest here, and unlike the launch pad, crucible, fabricator and
     * turret it keeps normal occlusion.
     */
    public static final PressureFieldProjectorBlock PRESSURE_FIELD_PROJECTOR = BlockRegistration.blockWithItem(
            "pressure_field_projector",
            PressureFieldProjectorBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops()
                    .lightLevel(state -> 10),
            1, new Item.Properties().rarity(Rarity.UNCOMMON));

    /** The security terminal, the Astraea seal console. */
    public static final SecurityTerminalBlock SECURITY_TERMINAL = BlockRegistration.blockWithItem(
            "astraea_seal_console",
            SecurityTerminalBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops()
                    .pushReaction(PushReaction.BLOCK),
            3, new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * PushReaction.BLOCK keeps pistons from moving it, as for the launch pad and security
     * terminal.
     */
    public static final AutoTurretBlock AUTO_TURRET = BlockRegistration.blockWithItem("auto_turret",
            AutoTurretBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion()
                    .pushReaction(PushReaction.BLOCK),
            2, new Item.Properties().rarity(Rarity.UNCOMMON));

    // ------------------------------------------------------------------
    // Airfield
    // ------------------------------------------------------------------

    public static final PapiLightBlock PAPI_LIGHT = BlockRegistration.blockWithItem("papi_light",
            PapiLightBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6.0f)
                    .sound(SoundType.METAL).noOcclusion(),
            1, new Item.Properties());

    /** Lies flat on the deck; nothing collides with it, only a hook catches it. */
    public static final ArrestingWireBlock ARRESTING_WIRE = BlockRegistration.blockWithItem("arresting_wire",
            ArrestingWireBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6.0f)
                    .sound(SoundType.CHAIN).noCollision().noOcclusion(),
            1, new Item.Properties());

    /**
     * It has the machines' 5.0 hardness and 1200 blast resistance and needs the correct tool,
     * unlike the softer PAPI light and arresting wire at 1.5 and 6.0; CatapultTrackBlock sets its
     * facing on placement.
     */
    public static final CatapultTrackBlock CATAPULT_TRACK = BlockRegistration.blockWithItem("catapult_track",
            CatapultTrackBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops(),
            1, new Item.Properties());

    /**
     * The ATC_CONSOLE block entity type is bound to this block, and noOcclusion lets neighbouring
     * faces render around its model.
     */
    public static final AtcConsoleBlock ATC_CONSOLE = BlockRegistration.blockWithItem("atc_console",
            AtcConsoleBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f, 6.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion(),
            2, new Item.Properties());

    /**
     * Its id "atc_radar_dome" is also the path of the ATC_RADAR block entity type, though that
     * field is named differently.
     */
    public static final AtcRadarBlock ATC_RADAR_DOME = BlockRegistration.blockWithItem("atc_radar_dome",
            AtcRadarBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(3.0f, 6.0f)
                    .sound(SoundType.METAL).requiresCorrectToolForDrops(),
            1, new Item.Properties());

    /**
     * An empty body is enough: invoking a static method triggers the class initializer, which runs
     * every blockWithItem call above.
     */
    public static void init() {
        // Class loading registers the blocks.
    }
}
