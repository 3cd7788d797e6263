/*
 * Holds one aircraft's readout for the server-to-client direction and serialises it through a
 * hand-written write/read pair rather than a composite codec. Flight values travel as floats, the
 * two ids as VarInts and the small counts and bit fields as single bytes. The flags byte is read
 * through has(), and the radar byte, built by packRadar, is read through radarGround() and
 * radarPhase().
 */
package com.drarivel.v1.network;

import com.drarivel.v1.CherryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// Per-aircraft server->client HUD readout: flight data, control state and targeting.
public record AircraftHudPayload(
        int entityId,
        long gameTime,
        float airspeed, float altitude, float heightAboveGround, float verticalSpeed,
        float heading, float pitch, float roll,
        float angleOfAttack, float sideslip, float gLoad, float mach,
        byte throttlePercent, byte flapStep, byte flags, byte radar, byte lockPercent,
        int targetId, float targetDx, float targetDy, float targetDz,
        byte missiles) implements CustomPacketPayload {

    /**
     * These are bit masks for the flags byte, tested with has(); the first three use the same
     * values as the brake, reverse and afterburner bits of the control payload.
     */
    public static final int BRAKE = 1 << 0;
    public static final int REVERSE = 1 << 1;
    public static final int AFTERBURNER = 1 << 2;
    public static final int AIRBORNE = 1 << 3;
    public static final int STALL_WARNING = 1 << 4;

    public static final float RADAR_ALTITUDE_LIMIT = 100.0F;
    public static final int RADAR_GROUND = 1 << 0;
    /**
     * Phase sits just above the ground bit, so packRadar(true, 2) gives 1 | (2 << 1) = 5, and
     * radarPhase() reads (5 >> 1) & 3 = 2.
     */
    public static final int RADAR_PHASE_SHIFT = 1;

    public static final CustomPacketPayload.Type<AircraftHudPayload> TYPE =
            new CustomPacketPayload.Type<>(CherryMod.id("aircraft_hud"));

    /** Bit0 = ground flag; bits1-2 = the radar phase (0-3). */
    public static byte packRadar(boolean ground, int phase) {
        // Masking with 0b11 keeps only the low two bits of the phase, so a phase of 5 is sent as
        // 1.
        return (byte) ((ground ? RADAR_GROUND : 0) | ((phase & 0b11) << RADAR_PHASE_SHIFT));
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, AircraftHudPayload> CODEC =
            StreamCodec.of(AircraftHudPayload::write, AircraftHudPayload::read);

    /**
     * Field order here must match the argument order in read() exactly. Entity and target ids go
     * out as VarInts, so small non-negative ids take fewer bytes, while every other field has a
     * fixed width.
     */
    private static void write(RegistryFriendlyByteBuf buf, AircraftHudPayload p) {
        buf.writeVarInt(p.entityId);
        buf.writeLong(p.gameTime);
        buf.writeFloat(p.airspeed);
        buf.writeFloat(p.altitude);
        buf.writeFloat(p.heightAboveGround);
        buf.writeFloat(p.verticalSpeed);
        buf.writeFloat(p.heading);
        buf.writeFloat(p.pitch);
        buf.writeFloat(p.roll);
        buf.writeFloat(p.angleOfAttack);
        buf.writeFloat(p.sideslip);
        buf.writeFloat(p.gLoad);
        buf.writeFloat(p.mach);
        buf.writeByte(p.throttlePercent);
        buf.writeByte(p.flapStep);
        buf.writeByte(p.flags);
        buf.writeByte(p.radar);
        buf.writeByte(p.lockPercent);
        buf.writeVarInt(p.targetId);
        buf.writeFloat(p.targetDx);
        buf.writeFloat(p.targetDy);
        buf.writeFloat(p.targetDz);
        buf.writeByte(p.missiles);
    }

    private static AircraftHudPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so each read pulls the next field in
        // the same order that write() produced them.
        return new AircraftHudPayload(buf.readVarInt(), buf.readLong(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte(),
                buf.readByte(), buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readByte());
    }

    /**
     * A single flag constant is the usual argument; several ORed together return true if any one
     * of them is set.
     */
    public boolean has(int flag) {
        return (this.flags & flag) != 0;
    }

    public boolean radarGround() {
        return (this.radar & RADAR_GROUND) != 0;
    }

    public int radarPhase() {
        // Shifting the signed byte right before masking still yields 0-3, because the mask strips
        // any sign-extended bits.
        return (this.radar >> RADAR_PHASE_SHIFT) & 0b11;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
