/*
 * Sets up the client side of the mod once, when Fabric runs the client entrypoint.
 * onInitializeClient registers renderers, particle providers, client networking, menu screens,
 * input handlers, HUD layers, visual effects and sounds in a fixed order, and then logs. Most
 * steps hand off to another class's init(). A few steps connect code here directly: they bind menu
 * types to screens, point static hooks on common classes at client methods, and add a tick
 * listener. The class itself keeps no state.
 */
package com.drarivel.v1;

import com.drarivel.v1.client.AstralLiftInput;
import com.drarivel.v1.client.CherryClientNetworking;
import com.drarivel.v1.client.FabricatorScreen;
import com.drarivel.v1.client.FlightInput;
import com.drarivel.v1.client.HoyoBrainrotPack;
import com.drarivel.v1.client.SeamlessTransfer;
import com.drarivel.v1.client.aircraft.AircraftCockpit;
import com.drarivel.v1.client.aircraft.AircraftHud;
import com.drarivel.v1.client.aircraft.AircraftInput;
import com.drarivel.v1.client.aircraft.AircraftPlumes;
import com.drarivel.v1.client.aircraft.ShockDiamondRenderer;
import com.drarivel.v1.client.deck.ClientDeck;
import com.drarivel.v1.client.defense.AutoTurretScreen;
import com.drarivel.v1.client.defense.TurretEffects;
import com.drarivel.v1.client.firearm.FirearmAim;
import com.drarivel.v1.client.firearm.FirearmCasings;
import com.drarivel.v1.client.firearm.FirearmDepthOfField;
import com.drarivel.v1.client.firearm.FirearmHoloSight;
import com.drarivel.v1.client.firearm.FirearmHud;
import com.drarivel.v1.client.firearm.FirearmInput;
import com.drarivel.v1.client.firearm.FirearmRecoil;
import com.drarivel.v1.client.hud.CockpitHud;
import com.drarivel.v1.client.hud.CutterGauge;
import com.drarivel.v1.client.hud.DustStormClient;
import com.drarivel.v1.client.hud.OverdriveTooltip;
import com.drarivel.v1.client.hud.ThermalLiningTooltip;
import com.drarivel.v1.client.hud.VacuumVision;
import com.drarivel.v1.client.hud.VisualEffects;
import com.drarivel.v1.client.naval.NavalScope;
import com.drarivel.v1.client.naval.VesselGunneryHud;
import com.drarivel.v1.client.naval.VesselGunneryInput;
import com.drarivel.v1.client.naval.VesselHelmHud;
import com.drarivel.v1.client.naval.VesselHelmInput;
import com.drarivel.v1.client.naval.VesselSonarHud;
import com.drarivel.v1.client.naval.VesselStationPrompt;
import com.drarivel.v1.client.particle.CherryParticleProviders;
import com.drarivel.v1.client.particle.OverdriveTrails;
import com.drarivel.v1.client.renderer.CherryGlassTypes;
import com.drarivel.v1.client.renderer.CherryRenderers;
import com.drarivel.v1.client.renderer.EarthInSky;
import com.drarivel.v1.client.sound.AircraftSounds;
import com.drarivel.v1.client.sound.MachineSounds;
import com.drarivel.v1.client.sound.RocketSounds;
import com.drarivel.v1.client.sound.SuitAudio;
import com.drarivel.v1.client.sound.TransitSounds;
import com.drarivel.v1.client.transit.ClientTransitHold;
import com.drarivel.v1.client.transit.TransitPanelInput;
import com.drarivel.v1.common.CherryClientHooks;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.drarivel.v1.common.block.FabricatorMenu;
import com.drarivel.v1.common.defense.AutoTurretMenu;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.MenuScreens;

/** Client-only setup. */
public final class CherryClient implements ClientModInitializer {
    /**
     * Fabric calls this once at client startup. Each registration below happens only once, so
     * calling this a second time would register the same listeners and screens again.
     */
    @Override
    public void onInitializeClient() {
        HoyoBrainrotPack.register();

        CherryRenderers.init();
        CherryParticleProviders.init();
        CherryClientNetworking.init();

        // Binds the fabricator menu type to its screen constructor, so a menu of that type opened
        // on the client is shown with FabricatorScreen.
        MenuScreens.register(FabricatorMenu.TYPE, FabricatorScreen::new);
        // Stores a method reference in a static field on a common class. Shared code can then
        // reach TurretEffects.observe through CherryClientHooks without naming a client class.
        CherryClientHooks.turretClientTick = TurretEffects::observe;
        MenuScreens.register(AutoTurretMenu.TYPE, AutoTurretScreen::new);

        ClientDeck.init();
        ClientTransitHold.init();
        TransitPanelInput.init();

        FlightInput.init();

        AircraftInput.init();
        AstralLiftInput.init();

        SeamlessTransfer.init();

        // Runs VacuumVision.tick at the end of every client tick. The lambda ignores the client
        // argument it is given.
        ClientTickEvents.END_CLIENT_TICK.register(client -> VacuumVision.tick());
        VisualEffects.init();

        CockpitHud.init();
        AircraftHud.init();
        VesselHelmInput.init();
        VesselHelmHud.init();
        VesselStationPrompt.init();
        NavalScope.init();
        VesselGunneryInput.init();

        FirearmInput.init();
        FirearmAim.init();
        FirearmHud.init();
        FirearmRecoil.init();
        FirearmCasings.init();

        VesselGunneryHud.init();
        VesselSonarHud.init();

        CherryGlassTypes.init();

        FirearmHoloSight.init();
        FirearmDepthOfField.init();
        // Gives the shock-diamond renderer AircraftPlumes::collect as a callback it can call to
        // get plume data.
        ShockDiamondRenderer.init(AircraftPlumes::collect);
        // Sets the client-side action for a sonic boom. It triggers the cockpit effect first and
        // then the sound, both for the same aircraft.
        AircraftEntity.setSonicBoomClientHook(aircraft -> {
            AircraftCockpit.sonicBoom(aircraft);
            AircraftSounds.sonicBoom(aircraft);
        });
        CutterGauge.init();

        EarthInSky.init();

        RocketSounds.init();
        AircraftSounds.init();
        MachineSounds.init();
        TransitSounds.init();

        SuitAudio.init();

        OverdriveTooltip.init();
        ThermalLiningTooltip.init();

        DustStormClient.init();
        OverdriveTrails.init();

        // Logs through the shared logger in CherryMod once every step above has returned.
        CherryMod.LOGGER.info("Cherry client initialised");
    }
}
