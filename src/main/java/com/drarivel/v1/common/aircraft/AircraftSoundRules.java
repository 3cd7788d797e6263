package com.drarivel.v1.common.aircraft;

/**
 * The rules the client's aircraft sounds follow: which radar tone to play, how the engine loop
 * scales with throttle and speed, and when the gear and flap motors start.
 */
public final class AircraftSoundRules {
    /** The engine loop's volume at idle; the loop never goes silent so it stays alive. */
    public static final float IDLE_VOLUME = 0.3F;
    /** The engine loop's pitch at idle and standstill, what full throttle adds, and what each block/s adds. */
    public static final float IDLE_PITCH = 0.8F;
    public static final float THROTTLE_PITCH = 0.5F;
    /**
     * Example: throttle 0.5 at 100 blocks/s gives 0.8 + 0.25 + 0.2 = 1.25.
     */
    public static final float PITCH_PER_SPEED = 0.002F;
    /** Minecraft plays sounds between these pitches. */
    public static final float MIN_PITCH = 0.5F;
    public static final float MAX_PITCH = 2.0F;
    /** One tick's volume change for a fading loop. */
    public static final float FADE_STEP = 0.1F;

    private AircraftSoundRules() {}

    /** The radar tone: none, the seek tone while tracking, the lock tone once locked. */
    public enum LockSound { NONE, SEEK, LOCK }

    /** The tone for a radar phase: 0 search, 1 track, 2 locked. */
    public static LockSound lockSound(int radarPhase) {
        // Any other phase, negative included, plays nothing.
        return switch (radarPhase) {
            case 1 -> LockSound.SEEK;
            case 2 -> LockSound.LOCK;
            default -> LockSound.NONE;
        };
    }

    /** The engine loop's volume: the idle level, rising to 1 at full throttle. */
    public static float engineVolume(double throttle) {
        // Example: half throttle gives 0.3 + 0.7 * 0.5 = 0.65.
        return (float) (IDLE_VOLUME + (1 - IDLE_VOLUME) * Math.clamp(throttle, 0, 1));
    }

    /** The engine loop's pitch, rising with throttle and airspeed. */
    public static float enginePitch(double throttle, double speedBlocksPerSec) {
        double pitch = IDLE_PITCH + THROTTLE_PITCH * Math.clamp(throttle, 0, 1) + PITCH_PER_SPEED * speedBlocksPerSec;
        // Full throttle at 400 blocks/s would reach 2.1 and is held at 2.0.
        return (float) Math.clamp(pitch, MIN_PITCH, MAX_PITCH);
    }

    /** One tick's step of a volume toward {@code target} when on, toward 0 when off, without overshoot. */
    public static float fadeToward(float current, boolean on, float target) {
        float goal = on ? target : 0.0F;
        // Example: from 0.05 toward 0.3 this gives 0.15, 0.25, then exactly 0.3.
        return current + Math.clamp(goal - current, -FADE_STEP, FADE_STEP);
    }

    /** Whether the gear starts a travel: it was at rest, fully up or down, and has moved. */
    public static boolean gearMotorStarts(double previous, double now) {
        // Compared exactly, so a travel reversed part way does not restart the motor.
        return (previous == 0 || previous == 1) && now != previous;
    }

    /** Whether the flaps start moving to a new step. */
    public static boolean flapMotorStarts(int previous, int now) {
        // Any change starts it, including a jump of several detents.
        return previous != now;
    }
}
