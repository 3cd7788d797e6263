package com.drarivel.v1.common.airport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The vehicle collection behind the ATC picture: tracked entities enter and leave a live set per
 * level through {@link ServerEntityEvents} load/unload, and unloaded vehicles keep a last-known
 * sighting that is reported as stale.
 */
public final class VehicleRegistry {
    private static final Map<Level, LevelVehicles> LEVELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final class LevelVehicles {
        private final List<Entity> live = new CopyOnWriteArrayList<>();
        /**
         * Access to this map is not synchronized. Insertion order keeps the stale sightings in a
         * stable order.
         */
        private final Map<UUID, AtcPicture.Sighting> lastKnown = new LinkedHashMap<>();
    }

    private VehicleRegistry() {
    }

    /** Subscribes the collection to the server entity load/unload events. */
    public static void init() {
        ServerEntityEvents.ENTITY_LOAD.register(VehicleRegistry::loaded);
        ServerEntityEvents.ENTITY_UNLOAD.register(
                (entity, level) -> unloaded(entity, level, level.getGameTime()));
    }

    /** True for entities that participate in the picture. */
    public static boolean tracked(Entity entity) {
        return entity instanceof AtcTracked;
    }

    /**
     * Records a vehicle entering the level: drops any last-known sighting for its UUID and adds the
     * instance to the live set unless that same instance is already there.
     */
    public static void loaded(Entity entity, ServerLevel level) {
        if (!tracked(entity)) return;
        LevelVehicles vehicles = LEVELS.computeIfAbsent(level, l -> new LevelVehicles());
        // A vehicle that loads again stops being reported as stale.
        vehicles.lastKnown.remove(entity.getUUID());
        // The check compares identity, not equals, so the same instance is never added twice.
        if (vehicles.live.stream().noneMatch(live -> live == entity)) {
            vehicles.live.add(entity);
        }
    }

    /**
     * Records a vehicle leaving the level. If the instance was live, it is removed from the live
     * set, and when its removal reason {@linkplain #keepsLastPosition keeps a last position} a stale
     * sighting is stored for it. Unloading an instance that is not live does nothing.
     */
    public static void unloaded(Entity entity, ServerLevel level, long tick) {
        if (!tracked(entity)) return;
        LevelVehicles vehicles = LEVELS.get(level);
        // Only an instance that was live can leave a stale sighting, so a repeated unload adds
        // nothing.
        if (vehicles == null || !vehicles.live.removeIf(live -> live == entity)) return;
        if (keepsLastPosition(entity.getRemovalReason())) {
            vehicles.lastKnown.put(entity.getUUID(), sighting(entity, tick, true));
        }
    }

    static boolean keepsLastPosition(Entity.@Nullable RemovalReason reason) {
        // Unloads (and a missing reason) keep a stale sighting; other removals such as
        // discard or kill drop the vehicle from the picture.
        return reason == null || reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER;
    }

    /** The full collected picture: live vehicles plus last-known sightings. */
    public static List<AtcPicture.Sighting> sightings(ServerLevel level, long tick) {
        LevelVehicles vehicles = LEVELS.get(level);
        if (vehicles == null) return List.of();
        List<AtcPicture.Sighting> out = new ArrayList<>();
        // Live sightings are built fresh at this tick. Stale sightings keep the tick at which they
        // unloaded.
        for (Entity entity : vehicles.live) out.add(sighting(entity, tick, false));
        out.addAll(vehicles.lastKnown.values());
        return out;
    }

    static AtcPicture.Sighting sighting(Entity entity, long tick, boolean stale) {
        return new AtcPicture.Sighting(
                entity.getUUID(),
                BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),
                entity.position(),
                tick,
                stale);
    }
}
