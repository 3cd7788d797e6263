/*
 * Defines the mod's namespace and shared logger, and runs the common setup when Fabric calls the
 * main entrypoint. onInitialize calls each subsystem's init in a fixed order. It starts with data
 * components, attachments, sounds, particles and mob effects. It moves on through blocks, block
 * entities, items, entities, menus, recipes, the creative tab, world generation and networking,
 * then deck and transit systems, world hazards and events. It ends with power, firearms and
 * commands. The client entrypoint uses the same LOGGER.
 */
package com.drarivel.v1;

import com.drarivel.v1.common.CherryCommands;
import com.drarivel.v1.common.airport.VehicleRegistry;
import com.drarivel.v1.common.block.CherryBlockEntities;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.block.FabricatorMenu;
import com.drarivel.v1.common.block.FabricatorRecipes;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.block.MartianBlocks;
import com.drarivel.v1.common.block.SecurityTerminalBlock;
import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.deck.DeckServer;
import com.drarivel.v1.common.deck.TransitHold;
import com.drarivel.v1.common.defense.AutoTurretBlock;
import com.drarivel.v1.common.defense.AutoTurretMenu;
import com.drarivel.v1.common.entity.CherryEntities;
import com.drarivel.v1.common.entity.boss.BossEntities;
import com.drarivel.v1.common.entity.boss.LunarisRelics;
import com.drarivel.v1.common.entity.guard.GuardSpawner;
import com.drarivel.v1.common.entity.guard.VillageRetaliation;
import com.drarivel.v1.common.firearm.FirearmService;
import com.drarivel.v1.common.item.AstralLift;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.item.DefenseItems;
import com.drarivel.v1.common.item.FaunaItems;
import com.drarivel.v1.common.item.OverdriveTicker;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.power.CherryPower;
import com.drarivel.v1.common.registry.CherryAttachments;
import com.drarivel.v1.common.registry.CherryCreativeTab;
import com.drarivel.v1.common.registry.CherryMobEffects;
import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;
import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitEntities;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorRatchet;
import com.drarivel.v1.common.transit.escalator.EscalatorRuns;
import com.drarivel.v1.common.world.CherryWorldgen;
import com.drarivel.v1.common.world.DustStorms;
import com.drarivel.v1.common.world.LunarGravity;
import com.drarivel.v1.common.world.MarsColdHazard;
import com.drarivel.v1.common.world.MeteorEvents;
import com.drarivel.v1.common.world.VacuumHazard;
import com.drarivel.v1.network.CherryNetworking;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Common setup. */
public final class CherryMod implements ModInitializer {
    /**
     * Namespace used by id() for every identifier the mod builds.
     */
    public static final String MOD_ID = "cherry";
    /**
     * One logger shared across the mod; CherryClient logs through it as well.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Cherry");

    /**
     * Puts a path under the mod namespace. For example, id("fabricator") gives the identifier
     * cherry:fabricator.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Fabric runs this once on both client and server. The order is fixed, so a new init belongs
     * after any registration it depends on.
     */
    @Override
    public void onInitialize() {
        // Data components, attachments, sounds, particles and effects are set up before any block,
        // item or entity.
        CherryDataComponents.init();
        CherryDefenseAndTransitComponents.init();
        CherryAttachments.init();
        CherrySounds.init();
        CherryParticles.init();
        CherryMobEffects.init();
        LunarBlocks.init();
        MartianBlocks.init();
        CherryBlocks.init();
        TransitBlocks.init();
        // Block entities follow the four block groups above them.
        CherryBlockEntities.init();
        TransitBlockEntities.init();
        CherryItems.init();
        CherryEntities.init();
        TransitEntities.init();
        BossEntities.init();
        FabricatorMenu.init();
        FabricatorRecipes.init();
        FaunaItems.init();
        DefenseItems.init();
        CherryCreativeTab.init();
        CherryWorldgen.init();
        CherryNetworking.init();
        // The deck and vehicle registries are initialised before DeckServer and the transit
        // systems that come after them.
        DeckRegistry.init();
        VehicleRegistry.init();
        DeckServer.init();
        TransitHold.init();
        EscalatorRuns.init();
        EscalatorRatchet.init();
        // Both buildDecks calls come after DeckRegistry, DeckServer and TransitHold have been
        // initialised.
        LargeVesselEntity.buildDecks();
        ElevatorCabinEntity.buildDecks();
        LunarGravity.init();
        VacuumHazard.init();
        MarsColdHazard.init();
        DustStorms.init();
        OverdriveTicker.init();
        MeteorEvents.init();
        AstralLift.init();
        LunarisRelics.init();
        GuardSpawner.init();
        VillageRetaliation.init();
        SecurityTerminalBlock.init();
        AutoTurretBlock.init();
        AutoTurretMenu.init();
        CherryPower.init();
        FirearmService.init();
        CherryCommands.init();
        // Logged only after every init call above has returned without throwing.
        LOGGER.info("Cherry initialised");
    }
}
