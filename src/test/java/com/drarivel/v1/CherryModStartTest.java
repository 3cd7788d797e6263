/*
 * Checks that the mod's start registered every public static field in its registration holder
 * classes that is a block, item, block entity type, entity type, menu type or data component type,
 * under the Cherry namespace. It also checks that each concrete payload class in the network
 * package has a play payload type registered in either direction, and that /cherry moon sets the
 * player on regolith. Registry contents are snapshotted in start, and fields are later tested
 * against that snapshot instead of the live registries.
 */
package com.drarivel.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.block.CherryBlockEntities;
import com.drarivel.v1.common.block.CherryBlocks;
import com.drarivel.v1.common.block.FabricatorMenu;
import com.drarivel.v1.common.block.LunarBlocks;
import com.drarivel.v1.common.block.MartianBlocks;
import com.drarivel.v1.common.block.TransitBlocks;
import com.drarivel.v1.common.component.CherryDataComponents;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.defense.AutoTurretMenu;
import com.drarivel.v1.common.entity.CherryEntities;
import com.drarivel.v1.common.entity.boss.BossEntities;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.item.DefenseItems;
import com.drarivel.v1.common.item.FaunaItems;
import com.drarivel.v1.common.transit.TransitBlockEntities;
import com.drarivel.v1.common.transit.TransitEntities;
import com.drarivel.v1.common.world.MoonDimension;
import com.drarivel.v1.network.CherryNetworking;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The mod started as a run starts it: the host reads fabric.mod.json, calls onInitialize and starts the server. */
class CherryModStartTest {
    /**
     * Maps a Java type to the registry its instances belong in; a field value is checked against
     * each registry whose type it is an instance of.
     */
    private static final Map<Class<?>, Registry<?>> REGISTRIES = Map.of(
            Block.class, BuiltInRegistries.BLOCK,
            Item.class, BuiltInRegistries.ITEM,
            BlockEntityType.class, BuiltInRegistries.BLOCK_ENTITY_TYPE,
            EntityType.class, BuiltInRegistries.ENTITY_TYPE,
            MenuType.class, BuiltInRegistries.MENU,
            DataComponentType.class, BuiltInRegistries.DATA_COMPONENT_TYPE);
    /** What the start registered, taken before a test loads a registration class, whose loading registers it too. */
    private static final Map<Registry<?>, Set<Identifier>> REGISTERED = new HashMap<>();
    /**
     * Set once in start and shared by both tests.
     */
    private static Host host;

    @BeforeAll
    static void start() {
        // Messages are discarded; neither test reads chat.
        host = Host.start(message -> {
        });
        // Taking the snapshot touches only the registries, not any holder class.
        for (Registry<?> registry : REGISTRIES.values()) {
            REGISTERED.put(registry, ids(registry));
        }
    }

    @Test
    void onInitializeRegistersEveryEntryAndPayload() throws Exception {
        List<String> missing = new ArrayList<>();
        for (Class<?> holder : List.of(LunarBlocks.class, MartianBlocks.class, CherryBlocks.class, TransitBlocks.class,
                CherryBlockEntities.class, TransitBlockEntities.class, CherryItems.class, FaunaItems.class,
                DefenseItems.class, CherryEntities.class, TransitEntities.class, BossEntities.class,
                FabricatorMenu.class, AutoTurretMenu.class, CherryDataComponents.class,
                CherryDefenseAndTransitComponents.class)) {
            // getFields returns public fields only, inherited ones included, so non-public entries
            // are never checked.
            for (Field field : holder.getFields()) {
                // Instance fields are skipped; field.get(null) needs a static field.
                if (!Modifier.isStatic(field.getModifiers())) continue;
                Object value = field.get(null);
                REGISTRIES.forEach((type, registry) -> {
                    // A key is looked up only for a value of this type; otherwise id stays null
                    // and the condition below ignores the registry.
                    Identifier id = type.isInstance(value) ? key(registry, value) : null;
                    // A field fails if it has no key, has a key in another namespace, or its key
                    // is absent from the snapshot because it was registered only when this loop
                    // loaded its class.
                    if (type.isInstance(value) && (id == null || !id.getNamespace().equals(CherryMod.MOD_ID)
                            || !REGISTERED.get(registry).contains(id))) {
                        missing.add(holder.getSimpleName() + "." + field.getName());
                    }
                });
            }
        }
        // Resolves the directory holding CherryNetworking's class file; turning the URI into a
        // Path works when classes are loaded from a directory.
        Path network = Path.of(CherryNetworking.class.getResource("").toURI());
        try (Stream<Path> files = Files.list(network)) {
            for (Path file : files.toList()) {
                String name = file.getFileName().toString();
                // Nested classes appear as Outer$Inner.class, and the binary name built from them
                // still loads with Class.forName.
                if (!name.endsWith(".class")) continue;
                Class<?> type = Class.forName("com.drarivel.v1.network." + name.replace(".class", ""));
                // Only concrete payload classes are checked, and each must have a public static
                // TYPE field, or getField throws and the test errors.
                if (CustomPacketPayload.class.isAssignableFrom(type) && !type.isInterface()) {
                    var payloadType = (CustomPacketPayload.Type<?>) type.getField("TYPE").get(null);
                    // A type registered in either direction passes.
                    if (!PayloadTypeRegistry.serverboundPlay().contains(payloadType)
                            && !PayloadTypeRegistry.clientboundPlay().contains(payloadType)) {
                        missing.add(type.getSimpleName());
                    }
                }
            }
        }
        // A failure message lists every missing entry, named as holder.field or as a payload class
        // name.
        assertEquals(List.of(), missing);
    }

    @Test
    void cherryMoonPutsThePlayerOnTheMoonsSurface() {
        // The command runs through the host, and the checks below follow without a tick.
        host.run("/cherry moon");
        ServerPlayer player = host.player();
        BlockPos feet = player.blockPosition();
        assertEquals(MoonDimension.MOON, player.level().dimension());
        // moon.json's top layer is regolith; the player stands on it, in the air above.
        assertEquals(LunarBlocks.LUNAR_REGOLITH, player.level().getBlockState(feet.below()).getBlock());
        assertTrue(player.level().getBlockState(feet).isAir());
        // Equal Y means the player stands flush on the top face of the regolith block, not dropped
        // from above it.
        assertEquals(feet.getY(), player.getY());
    }

    /**
     * Collects the key of every entry in the registry as it is when called.
     */
    private static Set<Identifier> ids(Registry<?> registry) {
        Set<Identifier> ids = new HashSet<>();
        for (Object value : registry) {
            ids.add(key(registry, value));
        }
        return ids;
    }

    /**
     * The cast is unchecked; callers pass either an entry of the registry itself or a value
     * already tested against its mapped type.
     */
    @SuppressWarnings("unchecked")
    private static <T> Identifier key(Registry<T> registry, Object value) {
        return registry.getKey((T) value);
    }
}
