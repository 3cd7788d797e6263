package com.drarivel.v1.client;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The HoyoBrainrot resource pack, bundled in the jar as a built-in pack enabled by default. */
public final class HoyoBrainrotPack {

    private HoyoBrainrotPack() {
    }

    /**
     * Fails at startup with orElseThrow if no mod container with id "cherry" exists. The pack is
     * enabled unless the player turns it off.
     */
    public static void register() {
        ResourceLoader.registerBuiltinPack(
                Identifier.fromNamespaceAndPath("cherry", "hoyobrainrot"),
                FabricLoader.getInstance().getModContainer("cherry").orElseThrow(),
                Component.literal("HoyoBrainrot"), PackActivationType.DEFAULT_ENABLED);
    }
}
