package com.drarivel.v1.client.naval;

import com.drarivel.v1.network.VesselChartPayload;
import com.drarivel.v1.network.VesselGunneryPayload;
import com.drarivel.v1.network.VesselSonarPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/**
 * The client's mirror of the station payloads the server sends: gunnery, sonar and
 * chart. The helm lives in {@link VesselHelmState}.
 *
 * <p>What ends a shadow:
 * <ol>
 *   <li>The vessel's entity is gone (unloaded or discarded).</li>
 *   <li>Silence, for gunnery and sonar: no new payload for too long.</li>
 * </ol>
 */
public final class VesselStationState {
    /**
     * Ticks without a gunnery payload before the gunnery shadow is dropped.
     */
    static final int GUNNERY_STALE_TICKS = 40;

    /** Ticks since the last sonar payload before the sonar shadow is dropped. */
    static final int SONAR_STALE_TICKS = 60;

    private static @Nullable VesselGunneryPayload gunnery;
    private static long gunneryAt;

    private static @Nullable VesselSonarPayload sonar;
    private static long sonarPingAt;

    private static @Nullable VesselChartPayload chart;

    private VesselStationState() {
    }

    /**
     * Only one station is reported. If several shadows are set at once, helm wins, then gunnery,
     * sonar and chart.
     */
    public static Station current() {
        if (VesselHelmState.current() != null) {
            return Station.HELM;
        }
        if (gunnery != null) {
            return Station.GUNNERY;
        }
        if (sonar != null) {
            return Station.SONAR;
        }
        return chart != null ? Station.CHART : Station.NONE;
    }

    public static void accept(VesselGunneryPayload payload) {
        // A payload saying the player left the station clears the shadow. Its arrival time is
        // still recorded.
        gunnery = payload.atTheStation() ? payload : null;
        Minecraft mc = Minecraft.getInstance();
        // With no level the time is 0. The next expire then sees a large gap and drops the shadow
        // as silent.
        gunneryAt = mc.level != null ? mc.level.getGameTime() : 0;
    }

    /**
     * Drops each shadow whose vessel entity is gone, and the gunnery and sonar shadows
     * after too long without an update. Closes an open chart screen when the chart is
     * dropped.
     *
     * <p>Run every client tick.
     */
    static void expire(ClientLevel level) {
        long now = level.getGameTime();
        boolean chartFinished = false;
        if (gunnery != null) {
            // The check is strict: the shadow survives a gap of exactly 40 ticks and is dropped at
            // 41.
            boolean silent = now - gunneryAt > GUNNERY_STALE_TICKS;
            if (level.getEntity(gunnery.vesselId()) == null || silent) {
                gunnery = null;
            }
        }
        if (sonar != null) {
            // Silence backstop, like the gunnery one.
            boolean silent = now - sonarPingAt > SONAR_STALE_TICKS;
            if (level.getEntity(sonar.vesselId()) == null || silent) {
                sonar = null;
            }
        }
        if (chart != null) {
            if (level.getEntity(chart.vesselId()) == null) {
                chartFinished = true;
                chart = null;
            }
        }
        // Only when the chart was dropped this tick.
        if (chartFinished && Minecraft.getInstance().gui.screen() instanceof VesselChartScreen open) {
            open.closedByServer();
        }
    }

    public static void accept(VesselSonarPayload payload, long gameTime) {
        sonar = payload.atTheStation() ? payload : null;
        // The caller supplies the time. Both the silence timeout and the HUD sweep count from it,
        // so every payload restarts the sweep.
        sonarPingAt = gameTime;
    }

    public static void accept(VesselChartPayload payload) {
        chart = payload.atTheStation() ? payload : null;
        Minecraft mc = Minecraft.getInstance();
        if (chart == null) {
            // The server ended the session: close an open chart screen.
            if (mc.gui.screen() instanceof VesselChartScreen open) {
                open.closedByServer();
            }
            return;
        }
        if (mc.gui.screen() instanceof VesselChartScreen open) {
            open.update(chart); // refresh the open screen in place
        } else if (mc.gui.screen() == null) {
            // Open the chart only when no other screen is showing.
            mc.gui.setScreen(new VesselChartScreen(chart));
        }
    }

    public static @Nullable VesselGunneryPayload gunnery() {
        return gunnery;
    }

    public static @Nullable VesselSonarPayload sonar() {
        return sonar;
    }

    /** Game time of the last sonar payload — the sweep counts from here. */
    public static long sonarPingAt() {
        return sonarPingAt;
    }

    public static @Nullable VesselChartPayload chart() {
        return chart;
    }

    /**
     * Drops the gunnery, sonar and chart shadows.
     */
    public static void clear() {
        // The timestamps are left as they are. They are only read while their shadow is non-null,
        // and every accept overwrites them.
        gunnery = null;
        sonar = null;
        chart = null;
    }

    /** The station the player holds; helm outranks the rest. */
    public enum Station {
        NONE, HELM, CHART, GUNNERY, SONAR
    }
}
