/*
 * Keeps each living entity's gravity and fall-damage attributes multiplied by its level's gravity
 * factor, using one transient modifier per attribute under a fixed id. Transient modifiers are not
 * saved, so the hooks in init re-run reconcile whenever an entity enters a level, and a per-second
 * sweep re-checks every player. The set method adds, replaces or removes the modifier, so repeated
 * calls leave at most one modifier per id.
 */
package com.drarivel.v1.common.world;

import com.drarivel.v1.CherryMod;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Scales {@link Attributes#GRAVITY} and {@link Attributes#FALL_DAMAGE_MULTIPLIER} of living entities by the gravity
 * factor of the body they are on, using transient modifiers. The modifiers are re-derived when an entity loads,
 * changes level or respawns, and once a second for every player.
 */
public final class LunarGravity {
    private LunarGravity() {}

    /** The Moon's gravity as a fraction of the Overworld's. */
    public static final double MOON_FACTOR = 1.0 / 6.0;

    public static final Identifier GRAVITY_MODIFIER = CherryMod.id("lunar_gravity");
    public static final Identifier FALL_MODIFIER = CherryMod.id("lunar_fall_damage");

    public static void init() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof LivingEntity living) reconcile(living);
        });
        // copy is the entity as it exists in the destination level.
        ServerEntityLevelChangeEvents.AFTER_ENTITY_CHANGE_LEVEL.register((original, copy, origin, destination) -> {
            if (copy instanceof LivingEntity living) reconcile(living);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> reconcile(player));
        // Respawning creates a new player object, and that new object is the one reconciled.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> reconcile(newP));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // This runs on every 20th server tick, which is once a second at 20 ticks per second.
            if (server.getTickCount() % 20 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) reconcile(player);
        });
    }

    public static void reconcile(LivingEntity entity) {
        apply(entity, CelestialBody.gravityOf(entity.level()));
    }

    /**
     * false maps to 1.0, which makes set remove both modifiers.
     */
    public static void apply(LivingEntity entity, boolean onMoon) {
        apply(entity, onMoon ? MOON_FACTOR : 1.0);
    }

    /**
     * One factor scales both attributes, so on the Moon fall damage drops to a sixth along with
     * gravity.
     */
    public static void apply(LivingEntity entity, double factor) {
        set(entity, Attributes.GRAVITY, GRAVITY_MODIFIER, factor);
        set(entity, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_MODIFIER, factor);
    }

    private static void set(LivingEntity entity, Holder<Attribute> attribute, Identifier id, double factor) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return; // entity lacks this attribute

        // ADD_MULTIPLIED_TOTAL multiplies the total by 1 + amount, so a factor of 1/6 gives an
        // amount of -5/6 and leaves one sixth of the value.
        double amount = factor - 1.0;
        // A factor of 1.0 needs no modifier; the tolerance absorbs rounding in the subtraction.
        boolean wanted = Math.abs(amount) > 1.0E-9;

        AttributeModifier present = instance.getModifier(id);
        // A modifier that is no longer wanted, or whose amount differs, is removed first so a
        // fresh one can be added under the same id.
        if (present != null && (!wanted || present.amount() != amount)) {
            instance.removeModifier(id);
            present = null;
        }
        if (wanted && present == null) {
            instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
