/*
 * Takes recipe files through loading and out to clients. It reloads in-memory resource managers
 * through DataResourceLoader and checks which files become recipes and in what order. Then it
 * joins a player whose connection collects each payload into a list, and checks what is sent on
 * join and after a second reload. The join and reload events are fired by hand, so the order of
 * steps below is the order the sends happen.
 */
package com.drarivel.v1.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.network.CherryNetworking;
import com.drarivel.v1.network.FabricatorRecipesPayload;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.DataResourceLoader;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FabricatorRecipesSyncTest {

    private static Resource file(String json) {
        // The supplier makes a new stream on each call, so the file can be read more than once.
        return new Resource(() -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void reload(ResourceManager data) {
        // Wraps the manager in the shared reload state and runs the data loader's reload with it.
        DataResourceLoader.get().reload(new RegistryAccess(), new PreparableReloadListener.SharedState(data));
    }

    private static List<Identifier> ids(List<FabricatorRecipes.Recipe> recipes) {
        return recipes.stream().map(FabricatorRecipes.Recipe::id).toList();
    }

    @Test
    void loadedRecipesReachJoiningAndReloadedClients() {
        Item arrow = Items.ARROW; // loading Items registers the vanilla items the files name
        // Both are initialised before the first reload and before the join and reload events are
        // fired.
        CherryNetworking.init();
        FabricatorRecipes.init();

        // Files load in id order whatever order they are listed in; a bad file is left out.
        reload(new ResourceManager(Map.of(
                CherryMod.id("fabricating/bow.json"), file("""
                        {"ingredients": [{"item": "minecraft:arrow", "count": 3}], "result": {"item": "minecraft:bow"}}"""),
                CherryMod.id("fabricating/arrows.json"), file("""
                        {"ingredients": [{"item": "minecraft:bow"}], "result": {"item": "minecraft:arrow", "count": 4}, "time": 40}"""),
                CherryMod.id("fabricating/zero_count.json"), file("""
                        {"ingredients": [{"item": "minecraft:arrow", "count": 0}], "result": {"item": "minecraft:bow"}}"""),
                CherryMod.id("fabricating/not_json.json"), file("{"))));
        // arrows sorts before bow, and zero_count (count 0) and not_json (unparseable) are gone.
        // Recipe ids keep neither the fabricating/ folder nor the .json extension.
        List<FabricatorRecipes.Recipe> loaded = FabricatorRecipes.all(false);
        assertEquals(List.of(CherryMod.id("arrows"), CherryMod.id("bow")), ids(loaded));
        // Index 0 is arrows: 4 arrows out and its own time of 40. Bow gave no time and takes
        // DEFAULT_TIME.
        assertEquals(new FabricatorRecipes.Ingredient(arrow, 4), loaded.get(0).result());
        assertEquals(40, loaded.get(0).time());
        assertEquals(FabricatorRecipes.DEFAULT_TIME, loaded.get(1).time());

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, new ServerLevel(), new GameProfile(UUID.randomUUID(), "Fabricator"),
                new PermissionSet(0));
        List<CustomPacketPayload> client = new ArrayList<>();
        // Every payload the server sends this player is appended to the list.
        player.connection = new ServerGamePacketListenerImpl(server, player, client::add);
        // Adding the player to the server's list lets the reload send reach it.
        server.getPlayerList().add(player);

        // A joining client is sent the set as loaded, through the payload's codec.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> { }, server);
        // Exactly one payload after joining, equal to one built from the loaded list.
        assertEquals(List.of(new FabricatorRecipesPayload(loaded)), client);

        // After a reload every connected client gets the new set.
        reload(new ResourceManager(Map.of(CherryMod.id("fabricating/bow.json"), file("""
                {"ingredients": [{"item": "minecraft:arrow", "count": 3}], "result": {"item": "minecraft:bow"}}"""))));
        // The reload event is fired with success true. Its send is the second payload in the list,
        // and it carries only bow.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, null, true);
        assertEquals(List.of(CherryMod.id("bow")), ids(((FabricatorRecipesPayload) client.get(1)).recipes()));
    }
}
