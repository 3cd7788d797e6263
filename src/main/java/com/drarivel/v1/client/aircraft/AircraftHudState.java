package com.drarivel.v1.client.aircraft;

import com.drarivel.v1.network.AircraftHudPayload;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The latest {@code AircraftHudPayload}, blended towards at render rate. */
public final class AircraftHudState {
    /** Instrument readings interpolated between the two latest payloads. */
    public record Sample(
            int entityId,
            double airspeed,
            double altitude,
            double heightAboveGround,
            double verticalSpeed,
            double heading,
            double pitch,
            double roll,
            double angleOfAttack,
            double sideslip,
            double gLoad,
            double mach,
            int throttlePercent,
            int flapStep,
            boolean brake,
            boolean reverse,
            boolean afterburner,
            boolean airborne,
            boolean stallWarning,
            boolean radarGround,
            int radarPhase,
            int lockPercent,
            int targetId,
            double targetDx,
            double targetDy,
            double targetDz,
            int missiles) {
    }

    /**
     * Blend origin; only ever a payload for the same entity as current, otherwise null.
     */
    private static @Nullable AircraftHudPayload previous;
    private static @Nullable AircraftHudPayload current;

    private AircraftHudState() {}

    /** Latches a fresh HUD payload, keeping the displaced one as the blend origin. */
    public static void accept(AircraftHudPayload payload) {
        // A payload for a different aircraft drops the old origin, so readings never blend across
        // two entities.
        previous = current != null && current.entityId() == payload.entityId() ? current : null;
        current = payload;
    }

    public static void clear() {
        previous = null;
        current = null;
    }

    /**
     * The instruments at partial tick {@code partialTick}, or null when no payload is held.
     * Continuous values are blended from the previous payload to the newest one over the
     * game-time interval between them; discrete values come from the newest payload.
     */
    public static @Nullable Sample sample(long clientGameTime, float partialTick) {
        // Reads the field once so a concurrent accept cannot swap it mid-sample.
        final AircraftHudPayload now = current;
        if (now == null) {
            return null;
        }
        // With no origin the sample blends from the newest payload to itself, i.e. shows it as-is.
        final AircraftHudPayload before = previous != null ? previous : now;
        // Floored at one tick so equal or reversed game times never divide by zero or flip sign.
        final double span = Math.max(1D, now.gameTime() - before.gameTime());
        // t reaches 0 one span before the newest payload's time and 1 at it. Example: payloads at
        // 100 and 102, client at 101.5 gives (101.5-102)/2+1 = 0.75.
        final double t = before == now ? 1D : Mth.clamp((clientGameTime + partialTick - now.gameTime()) / span + 1D, 0D, 1D);
        return new Sample(
                now.entityId(),
                lerp(t, before.airspeed(), now.airspeed()),
                lerp(t, before.altitude(), now.altitude()),
                // The -1 "unreliable" sentinel rides through without blending into nonsense.
                now.heightAboveGround() < 0F ? -1D : lerp(t, Math.max(0F, before.heightAboveGround()), now.heightAboveGround()),
                lerp(t, before.verticalSpeed(), now.verticalSpeed()),
                lerpDegrees(t, before.heading(), now.heading()),
                lerp(t, before.pitch(), now.pitch()),
                lerpDegrees(t, before.roll(), now.roll()),
                lerp(t, before.angleOfAttack(), now.angleOfAttack()),
                lerp(t, before.sideslip(), now.sideslip()),
                lerp(t, before.gLoad(), now.gLoad()),
                lerp(t, before.mach(), now.mach()),
                now.throttlePercent(),
                now.flapStep(),
                now.has(AircraftHudPayload.BRAKE),
                now.has(AircraftHudPayload.REVERSE),
                now.has(AircraftHudPayload.AFTERBURNER),
                now.has(AircraftHudPayload.AIRBORNE),
                now.has(AircraftHudPayload.STALL_WARNING),
                now.radarGround(),
                now.radarPhase(),
                now.lockPercent(),
                now.targetId(),
                now.targetDx(),
                now.targetDy(),
                now.targetDz(),
                now.missiles());
    }

    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    /**
     * Takes the short way round: 170 to -170 steps 20 degrees through 180, not 340 back through 0.
     */
    private static double lerpDegrees(double t, double a, double b) {
        return Mth.wrapDegrees(a + Mth.wrapDegrees(b - a) * t);
    }
}
