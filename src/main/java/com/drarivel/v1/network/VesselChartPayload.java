package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * The navigation chart: the plotted waypoints and the index of the next one.
 *
 * <p>{@link #result} is one of {@link #NONE}, {@link #ACCEPTED} or
 * {@link #REFUSED}.
 */
public record VesselChartPayload(
        int vesselId,
        List<Vec3> waypoints,
        int next,
        boolean engaged,
        byte result) implements CustomPacketPayload {

    /** Vessel id used when nobody is at the station. */
    public static final int NOT_AT_THE_STATION = -1;

    /** Upper bound the codec accepts for the waypoint list. */
    public static final int MAX_WAYPOINTS = 64;

    public static final byte NONE = 0;
    public static final byte ACCEPTED = 1;
    public static final byte REFUSED = 2;

    public static final Type<VesselChartPayload> TYPE = new Type<>(CherryMod.id("vessel_chart"));
    /**
     * Decoding refuses more than MAX_WAYPOINTS entries. Next is a var-int, so it stays compact
     * while it is a small index.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VesselChartPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VesselChartPayload::vesselId,
            Vec3.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_WAYPOINTS)), VesselChartPayload::waypoints,
            ByteBufCodecs.VAR_INT, VesselChartPayload::next,
            ByteBufCodecs.BOOL, VesselChartPayload::engaged,
            ByteBufCodecs.BYTE, VesselChartPayload::result,
            VesselChartPayload::new);

    public VesselChartPayload {
        // Holds an immutable copy, so later changes to the caller's list never reach an encoded
        // payload.
        waypoints = List.copyOf(waypoints);
    }

    /**
     * The payload sent when the station is left: an empty chart, index 0, not engaged, no result.
     */
    public static VesselChartPayload left() {
        return new VesselChartPayload(NOT_AT_THE_STATION, List.of(), 0, false, NONE);
    }

    /**
     * Only the id sentinel marks leaving; the other fields are not checked.
     */
    public boolean atTheStation() {
        return vesselId != NOT_AT_THE_STATION;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
