/*
 * Registers each sound event when the class loads, under the mod namespace, and keeps the registry
 * holders in ALL in field order. register uses one id for both the registry entry and the event
 * itself. Each path begins with a kind prefix (entity., block., item., player. or ui.), then the
 * subject and then the sound. createVariableRangeEvent gives each event a hearing range that
 * follows the volume it is played at, not a fixed range. all() exposes the list read-only, and
 * init() only forces class loading.
 */
package com.drarivel.v1.common.registry;

import com.drarivel.v1.CherryMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class CherrySounds {
    /**
     * This must come before the constants below, because static initializers run in textual order
     * and register appends to this list.
     */
    private static final List<Holder.Reference<SoundEvent>> ALL = new ArrayList<>();

    private CherrySounds() {
    }

    /**
     * The event's location is the same id as its registry entry, so a sound definition in
     * resources must use exactly this namespaced path for the event to play anything.
     */
    private static Holder.Reference<SoundEvent> register(String path) {
        Identifier id = CherryMod.id(path);
        // Keeping the Reference holder lets callers pass it wherever a Holder<SoundEvent> is
        // required, without a second registry lookup.
        Holder.Reference<SoundEvent> holder = Registry.registerForHolder(
                BuiltInRegistries.SOUND_EVENT,
                id,
                SoundEvent.createVariableRangeEvent(id)
        );
        // The append runs only after registration returns, so if registration throws, ALL is left
        // unchanged.
        ALL.add(holder);
        return holder;
    }

    /**
     * A constant's name is not derived from its path: the string passed to register is the id.
     * Renaming a field keeps the id, and editing the string changes it and breaks its links to
     * resource files.
     */
    public static final Holder.Reference<SoundEvent> ROCKET_CLAMP_LOCK =
            register("entity.apex1_rocket.clamp_lock");
    public static final Holder.Reference<SoundEvent> PAD_ARM_RETRACT =
            register("block.launch_pad.arm_retract");
    public static final Holder.Reference<SoundEvent> PAD_STEAM_VENT =
            register("block.launch_pad.steam_vent");
    public static final Holder.Reference<SoundEvent> ROCKET_COUNTDOWN_BEEP =
            register("entity.apex1_rocket.countdown_beep");
    public static final Holder.Reference<SoundEvent> ROCKET_IGNITION =
            register("entity.apex1_rocket.ignition");
    /**
     * Events ending in _loop are registered like one-shot sounds. Nothing here marks them as
     * looping; that is up to the code that plays them.
     */
    public static final Holder.Reference<SoundEvent> ROCKET_ENGINE_LOOP =
            register("entity.apex1_rocket.engine_loop");
    public static final Holder.Reference<SoundEvent> ROCKET_RCS_THRUSTER =
            register("entity.apex1_rocket.rcs_thruster");
    public static final Holder.Reference<SoundEvent> ROCKET_GEAR_DEPLOY =
            register("entity.apex1_rocket.gear_deploy");
    public static final Holder.Reference<SoundEvent> ROCKET_TOUCHDOWN =
            register("entity.apex1_rocket.touchdown");
    public static final Holder.Reference<SoundEvent> ROCKET_COCKPIT_ALARM =
            register("entity.apex1_rocket.cockpit_alarm");
    public static final Holder.Reference<SoundEvent> ROCKET_ALIGNMENT_LOCK =
            register("entity.apex1_rocket.alignment_lock");
    public static final Holder.Reference<SoundEvent> ROCKET_TRANSFER =
            register("entity.apex1_rocket.transfer");
    /**
     * Suit sounds use the player. prefix, not an item or entity prefix, so their ids follow that
     * grouping.
     */
    public static final Holder.Reference<SoundEvent> SUIT_BREATH =
            register("player.suit.breath");
    public static final Holder.Reference<SoundEvent> SUIT_FOOTSTEP_VIBRATION =
            register("player.suit.footstep_vibration");
    public static final Holder.Reference<SoundEvent> SUIT_RADIO_NOISE =
            register("player.suit.radio_noise");
    public static final Holder.Reference<SoundEvent> SUIT_DECOMPRESSION_ALARM =
            register("player.suit.decompression_alarm");
    public static final Holder.Reference<SoundEvent> GEYSER_BUILDUP =
            register("block.helium3_geyser.buildup");
    public static final Holder.Reference<SoundEvent> GEYSER_ERUPT =
            register("block.helium3_geyser.erupt");
    public static final Holder.Reference<SoundEvent> CRYO_CAPTURE =
            register("item.cryo_canister.capture");
    public static final Holder.Reference<SoundEvent> CRYO_MISS =
            register("item.cryo_canister.miss");
    public static final Holder.Reference<SoundEvent> CUTTER_HUM =
            register("item.ultrasonic_cutter.hum");
    public static final Holder.Reference<SoundEvent> CUTTER_RESONANCE =
            register("item.ultrasonic_cutter.resonance");
    public static final Holder.Reference<SoundEvent> REGOLITH_CORE_SHATTER =
            register("block.regolith_core_ore.shatter");
    /**
     * This constant has the same name as the damage-type key CherryDamageTypes.METEOR_IMPACT, but
     * the two are different types in different registries, so which class a file imports decides
     * which one it gets.
     */
    public static final Holder.Reference<SoundEvent> METEOR_INCOMING =
            register("entity.meteor.incoming");
    public static final Holder.Reference<SoundEvent> METEOR_IMPACT =
            register("entity.meteor.impact");
    public static final Holder.Reference<SoundEvent> CRUCIBLE_INSERT =
            register("block.resonance_crucible.insert");
    public static final Holder.Reference<SoundEvent> CRUCIBLE_FUSION_LOOP =
            register("block.resonance_crucible.fusion_loop");
    public static final Holder.Reference<SoundEvent> CRUCIBLE_COMPLETE =
            register("block.resonance_crucible.complete");
    public static final Holder.Reference<SoundEvent> FIELD_PROJECTOR_HUM =
            register("block.pressure_field_projector.hum");
    /**
     * The five overdrive sounds share the item.overdrive prefix.
     */
    public static final Holder.Reference<SoundEvent> OVERDRIVE_SWING =
            register("item.overdrive.swing");
    public static final Holder.Reference<SoundEvent> OVERDRIVE_LIFT_START =
            register("item.overdrive.lift_start");
    public static final Holder.Reference<SoundEvent> OVERDRIVE_LIFT_LOOP =
            register("item.overdrive.lift_loop");
    public static final Holder.Reference<SoundEvent> OVERDRIVE_CLEAVE_CHARGE =
            register("item.overdrive.cleave_charge");
    public static final Holder.Reference<SoundEvent> OVERDRIVE_CLEAVE_RELEASE =
            register("item.overdrive.cleave_release");
    /**
     * Each aircraft has its own engine loop, while gear and flap motor sounds are shared under
     * entity.aircraft.
     */
    public static final Holder.Reference<SoundEvent> STRATOS_ENGINE_LOOP =
            register("entity.stratos_900.engine_loop");
    public static final Holder.Reference<SoundEvent> AEGIS_ENGINE_LOOP =
            register("entity.aegis_x.engine_loop");
    public static final Holder.Reference<SoundEvent> AEGIS_AFTERBURNER_LOOP =
            register("entity.aegis_x.afterburner_loop");
    public static final Holder.Reference<SoundEvent> AIRCRAFT_GEAR_MOTOR =
            register("entity.aircraft.gear_motor");
    public static final Holder.Reference<SoundEvent> AIRCRAFT_FLAP_MOTOR =
            register("entity.aircraft.flap_motor");
    public static final Holder.Reference<SoundEvent> AEGIS_SONIC_BOOM =
            register("entity.aegis_x.sonic_boom");
    public static final Holder.Reference<SoundEvent> MISSILE_LAUNCH =
            register("entity.guided_missile.launch");
    public static final Holder.Reference<SoundEvent> MISSILE_MOTOR_LOOP =
            register("entity.guided_missile.motor_loop");
    /**
     * Lock seek and lock tone use the ui. prefix, not the entity prefix that the other aegis_x
     * sounds use.
     */
    public static final Holder.Reference<SoundEvent> AEGIS_LOCK_SEEK =
            register("ui.aegis_x.lock_seek");
    public static final Holder.Reference<SoundEvent> AEGIS_LOCK_TONE =
            register("ui.aegis_x.lock_tone");
    /**
     * There is one fire sound per firearm, and its path segment matches that weapon's item path in
     * CherryCreativeTab's preferred order: cr14, cp9, cs50, cx12 and c_pistol.
     */
    public static final Holder.Reference<SoundEvent> CR14_FIRE =
            register("item.cr14.fire");
    public static final Holder.Reference<SoundEvent> CP9_FIRE =
            register("item.cp9.fire");
    public static final Holder.Reference<SoundEvent> CS50_FIRE =
            register("item.cs50.fire");
    public static final Holder.Reference<SoundEvent> CX12_FIRE =
            register("item.cx12.fire");
    public static final Holder.Reference<SoundEvent> C_PISTOL_FIRE =
            register("item.c_pistol.fire");
    /**
     * These firearm.* sounds carry no weapon name, so all firearms share them; changing one
     * changes it for every weapon that plays it.
     */
    public static final Holder.Reference<SoundEvent> FIREARM_DRY_FIRE =
            register("item.firearm.dry_fire");
    public static final Holder.Reference<SoundEvent> FIREARM_MAG_OUT =
            register("item.firearm.mag_out");
    public static final Holder.Reference<SoundEvent> FIREARM_MAG_IN =
            register("item.firearm.mag_in");
    public static final Holder.Reference<SoundEvent> FIREARM_BOLT =
            register("item.firearm.bolt");
    public static final Holder.Reference<SoundEvent> FIREARM_PUMP =
            register("item.firearm.pump");
    public static final Holder.Reference<SoundEvent> FIREARM_DRAW =
            register("item.firearm.draw");
    public static final Holder.Reference<SoundEvent> FIREARM_BOLT_RELEASE =
            register("item.firearm.bolt_release");
    /**
     * Guard and robot sounds are grouped under their entity paths, villager_guard and
     * security_robot.
     */
    public static final Holder.Reference<SoundEvent> GUARD_ALERT =
            register("entity.villager_guard.alert");
    public static final Holder.Reference<SoundEvent> ROBOT_SCAN =
            register("entity.security_robot.scan");
    public static final Holder.Reference<SoundEvent> ROBOT_STUN_FIRE =
            register("entity.security_robot.stun_fire");
    /**
     * Elevator, escalator and turret sounds live under block., so each one is keyed to its block
     * and not to an entity.
     */
    public static final Holder.Reference<SoundEvent> ELEVATOR_ARRIVAL_DING =
            register("block.elevator.arrival_ding");
    public static final Holder.Reference<SoundEvent> ELEVATOR_HYDRAULIC_GROAN =
            register("block.elevator.hydraulic_groan");
    public static final Holder.Reference<SoundEvent> ESCALATOR_ROLL_LOOP =
            register("block.escalator.roll_loop");
    public static final Holder.Reference<SoundEvent> AUTO_TURRET_SERVO =
            register("block.auto_turret.servo");

    /**
     * The view is unmodifiable and backed by ALL, and it lists every event above in declaration
     * order once the class has loaded.
     */
    public static List<Holder.Reference<SoundEvent>> all() {
        return Collections.unmodifiableList(ALL);
    }

    /**
     * Calling this during mod setup makes registration happen at a known time, not at the first
     * access to a constant.
     */
    public static void init() {
        // Registration occurred in the static initializers above.
    }
}
