/*
 * Registers one block entity type per machine, geyser or airfield block as a static field, each
 * built through register, which binds a Fabric-built type to a single block and stores it in the
 * block entity type registry under the mod's id. Reading the CherryBlocks and LunarBlocks fields
 * class-loads those holders first, so each block is registered before a type is bound to it. The
 * block classes' tickers and the block entity constructors then refer to these fields, and init
 * exists only to force the class to load.
 */
package com.drarivel.v1.common.block;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.airport.AtcConsoleBlockEntity;
import com.drarivel.v1.common.airport.AtcRadarBlockEntity;
import com.drarivel.v1.common.airport.PapiLightBlockEntity;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block entity types of the mod's machines, the geyser and the airfield blocks. */
public final class CherryBlockEntities {

    private CherryBlockEntities() { }

    /**
     * Each field registers on class load, with the type bound to its one valid block, under that
     * block's id.
     */
    public static final BlockEntityType<LaunchpadBlockEntity> LAUNCH_PAD =
        register("launch_pad", LaunchpadBlockEntity::new, CherryBlocks.LAUNCH_PAD);

    public static final BlockEntityType<ResonanceCrucibleBlockEntity> RESONANCE_CRUCIBLE =
        register("resonance_crucible", ResonanceCrucibleBlockEntity::new, CherryBlocks.RESONANCE_CRUCIBLE);

    public static final BlockEntityType<FabricatorBlockEntity> ADVANCED_CHERRY_FABRICATOR =
        register("advanced_cherry_fabricator", FabricatorBlockEntity::new, CherryBlocks.ADVANCED_CHERRY_FABRICATOR);

    public static final BlockEntityType<AutomaticTurretBlockEntity> AUTO_TURRET =
        register("auto_turret", AutomaticTurretBlockEntity::new, CherryBlocks.AUTO_TURRET);

    public static final BlockEntityType<PapiLightBlockEntity> PAPI_LIGHT =
        register("papi_light", PapiLightBlockEntity::new, CherryBlocks.PAPI_LIGHT);

    public static final BlockEntityType<AtcConsoleBlockEntity> ATC_CONSOLE =
        register("atc_console", AtcConsoleBlockEntity::new, CherryBlocks.ATC_CONSOLE);

    public static final BlockEntityType<AtcRadarBlockEntity> ATC_RADAR =
        register("atc_radar_dome", AtcRadarBlockEntity::new, CherryBlocks.ATC_RADAR_DOME);

    /**
     * The geyser's block comes from LunarBlocks, not CherryBlocks, so that holder is loaded here
     * too.
     */
    public static final BlockEntityType<HeliumGeyserBlockEntity> HELIUM3_GEYSER =
        register("helium3_geyser", HeliumGeyserBlockEntity::new, LunarBlocks.HELIUM3_GEYSER);

    public static final BlockEntityType<PressureFieldProjectorBlockEntity> PRESSURE_FIELD_PROJECTOR =
        register("pressure_field_projector", PressureFieldProjectorBlockEntity::new, CherryBlocks.PRESSURE_FIELD_PROJECTOR);

    /**
     * The path is the block's id "astraea_seal_console", not the field name, matching the id
     * SECURITY_TERMINAL is registered under in CherryBlocks.
     */
    public static final BlockEntityType<SecurityTerminalBlockEntity> SECURITY_TERMINAL =
        register("astraea_seal_console", SecurityTerminalBlockEntity::new, CherryBlocks.SECURITY_TERMINAL);

    /**
     * The factory receives position and state; the built type lists only block as valid, and the
     * registered instance returned by Registry.register is what the field keeps.
     */
    private static <T extends BlockEntity> BlockEntityType<T> register(
        final String path, final FabricBlockEntityTypeBuilder.Factory<? extends T> factory, final Block block) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, CherryMod.id(path),
            FabricBlockEntityTypeBuilder.create(factory, block).build());
    }

    //Calling this class-loads the registrations above.
    public static void init() { }
}
