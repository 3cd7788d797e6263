/*
 * Syncs a naval turret's aim, lock target and salvo value to clients, together with the shots it
 * fired. Muzzles and impacts are parallel lists in which index i of each describes the same shot.
 * The compact constructor enforces this by requiring equal sizes.
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * The turret look plus the recently fired shots, each muzzle paired with its
 * impact.
 */
public record NavalTurretSyncPayload(
        int vesselId,
        float azimuth,
        float elevation,
        int lockTarget,
        int salvo,
        List<Vec3> muzzles,
        List<Vec3> impacts) implements CustomPacketPayload {

    /**
     * Caps both shot lists. The constructor and the list codecs each enforce the cap, so an
     * over-long list fails both at construction and on decode.
     */
    public static final int MAX_SHOTS = 12;

    public static final Type<NavalTurretSyncPayload> TYPE = new Type<>(
            CherryMod.id("naval_turret_sync"));
    /**
     * lockTarget uses a fixed four-byte INT instead of a VarInt, so a negative id costs no more
     * bytes than a positive one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NavalTurretSyncPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, NavalTurretSyncPayload::vesselId,
                    ByteBufCodecs.FLOAT, NavalTurretSyncPayload::azimuth,
                    ByteBufCodecs.FLOAT, NavalTurretSyncPayload::elevation,
                    ByteBufCodecs.INT, NavalTurretSyncPayload::lockTarget,
                    ByteBufCodecs.VAR_INT, NavalTurretSyncPayload::salvo,
                    Vec3.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SHOTS)),
                    NavalTurretSyncPayload::muzzles,
                    Vec3.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SHOTS)),
                    NavalTurretSyncPayload::impacts,
                    NavalTurretSyncPayload::new);

    public NavalTurretSyncPayload {
        // Example: 3 muzzles with 2 impacts throws, and so do 13 of each, while 12 of each passes.
        if (muzzles.size() != impacts.size() || muzzles.size() > MAX_SHOTS) {
            throw new IllegalArgumentException(
                    "a salvo needs one impact per muzzle and at most " + MAX_SHOTS + " shots");
        }
        // List.copyOf stores unmodifiable copies, so later edits to the caller's lists do not
        // change the payload. It also throws if either list holds a null.
        muzzles = List.copyOf(muzzles);
        impacts = List.copyOf(impacts);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
