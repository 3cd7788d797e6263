package com.drarivel.v1.client.naval;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.aircraft.HudProjection;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.drarivel.v1.common.naval.VesselCrew;
import com.drarivel.v1.common.weapon.GuidedMissileEntity;
import com.drarivel.v1.network.VesselGunneryPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The gunnery station's HUD: centre reticle, the radar target box with lock
 * progress or lock range, the naval scope with radar contacts, turret
 * azimuths/elevations, the arc cue, rail-gun reload, VLS hatch/reload state,
 * the radar phase and the controls hint. Shown only while the gunnery station
 * is held.
 */
public final class VesselGunneryHud {
    /**
     * Colours are packed as 0xAARRGGBB; all but DIM are fully opaque, and DIM is WHITE at about
     * 60% alpha.
     */
    static final int CYAN = 0xff7fe3ff;

    static final int WHITE = 0xffeceff3;
    static final int DIM = 0x99eceff3;
    static final int RED = 0xffd82a48;
    static final int AMBER = 0xffffc85a;

    /** Largest radius of the naval scope. */
    static final int SCOPE_RADIUS = 56;

    /** Half-size of the target box around the radar target. */
    static final int TARGET_BOX_HALF = 9;

    /** Space kept clear above the bottom of the screen for the hotbar. */
    public static final int HOTBAR_CLEARANCE = 56;

    private VesselGunneryHud() {
    }

    public static void init() {
        HudElementRegistry.addLast(CherryMod.id("vessel_gunnery_hud"), VesselGunneryHud::extract);
    }

    /**
     * Draws nothing unless a gunnery snapshot exists and its vessel is loaded on the client, so a
     * stale vessel id simply hides the HUD.
     */
    static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        VesselGunneryPayload d = VesselStationState.gunnery();
        Minecraft mc = Minecraft.getInstance();
        if (d == null || mc.level == null || mc.player == null) {
            return;
        }
        if (!(mc.level.getEntity(d.vesselId()) instanceof LargeVesselEntity vessel)) {
            return;
        }
        Font font = mc.font;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int cx = width / 2;
        int cy = height / 2;
        reticle(graphics, cx, cy);

        // Hull-relative look yaw, used to orient the scope.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        // Only the yaw half of aim() is used: the scope rotates with the hull-relative look, not
        // the world heading.
        double lookYaw = VesselGunneryInput.aim(vessel, mc.player.getViewVector(partialTick))[0];
        target(graphics, font, mc, d, partialTick);

        // The naval scope, bottom-left, above the hotbar.
        int radius = Math.max(28, Math.min(SCOPE_RADIUS, height * 16 / 100));
        int sx = 8 + radius;
        // The scope's centre is one radius above the hotbar clearance, so its lower edge sits
        // exactly on that line.
        int sy = height - HOTBAR_CLEARANCE - radius;
        NavalScope.draw(graphics, sx, sy, radius, lookYaw,
            Math.toDegrees(VesselCrew.NAVAL_RADAR.coneHalfAngle()), false);
        for (VesselGunneryPayload.Contact contact : d.contacts()) {
            // Range is passed as a fraction of the radar's maximum range, so a contact at full
            // range lands on the scope rim.
            int[] at = NavalScope.point(sx, sy, radius, contact.bearing(),
                contact.range() / VesselCrew.NAVAL_RADAR.range());
            // A contact turns red only when it is the current target and the radar is in phase 2
            // (locked); tracking alone keeps it cyan.
            int dot = contact.id() == d.target() && d.radarPhase() == 2 ? RED : CYAN;
            graphics.fill(at[0] - 1, at[1] - 1, at[0] + 2, at[1] + 2, dot);
        }
        graphics.text(font, Component.translatable("hud.cherry.gunnery.radar_range",
            Math.round(VesselCrew.NAVAL_RADAR.range())), 8, sy - radius - 11, DIM, false);

        // Right-aligned readout stack above the hotbar.
        int rx = width - 8;
        // Five readout rows 11 px apart start 55 px above the clearance, so the last row ends just
        // above the hotbar.
        int base = height - HOTBAR_CLEARANCE - 55;
        Component arcCue = d.outOfArc()
            ? Component.translatable("hud.cherry.gunnery.out_of_arc")
            : d.laid()
                ? Component.translatable("hud.cherry.gunnery.on_target")
                : Component.translatable("hud.cherry.gunnery.training");
        // %+04.0f pads azimuths to a sign and three digits, e.g. 5.2 becomes "+005", keeping the
        // columns steady; elevations get two digits.
        rightText(graphics, font,
            Component.translatable("hud.cherry.gunnery.turrets",
            String.format(Locale.ROOT, "%+04.0f", d.azimuthA()),
            String.format(Locale.ROOT, "%+03.0f", d.elevationA()),
            String.format(Locale.ROOT, "%+04.0f", d.azimuthB()),
            String.format(Locale.ROOT, "%+03.0f", d.elevationB())),
            rx, base, WHITE);
        rightText(graphics, font, arcCue, rx, base + 11,
            d.outOfArc() ? AMBER : d.laid() ? CYAN : WHITE);
        // Rail-gun reload in seconds, or ready.
        rightText(graphics, font,
            d.reload() > 0
                ? Component.translatable("hud.cherry.gunnery.reload",
                    String.format(Locale.ROOT, "%.1f", d.reload() / 20.0))
                : Component.translatable("hud.cherry.gunnery.railgun_ready"),
            rx, base + 22, d.reload() > 0 ? DIM : CYAN);
        // VLS: hatch progress while it moves, then reload, then ready.
        Component vls = d.hatch() > 0.0f
            ? Component.translatable("hud.cherry.gunnery.hatch", Math.round(d.hatch() * 100.0f))
            : d.vlsReload() > 0
                ? Component.translatable("hud.cherry.gunnery.vls_reload",
                    String.format(Locale.ROOT, "%.1f", d.vlsReload() / 20.0))
                : Component.translatable("hud.cherry.gunnery.vls_ready");
        // The ready colour needs both the hatch fully shut and no VLS reload pending, matching the
        // "ready" text branch.
        rightText(graphics, font, vls, rx, base + 33,
            !(d.hatch() > 0.0f) && d.vlsReload() <= 0 ? CYAN : DIM);
        // Radar phases: 1 tracks with a lock percentage, 2 is locked, and any other value counts
        // as searching and shows the contact count.
        Component radarCue = switch (d.radarPhase()) {
            case 1 -> Component.translatable("hud.cherry.gunnery.track", d.lockPercent());
            case 2 -> Component.translatable("hud.cherry.gunnery.lock");
            default -> Component.translatable("hud.cherry.gunnery.search", d.contacts().size());
        };
        rightText(graphics, font, radarCue, rx, base + 44,
            d.radarPhase() == 2 ? RED : CYAN);
        graphics.centeredText(font, Component.translatable("hud.cherry.gunnery.controls"), cx, 8, DIM);
    }

    /**
     * Draws a text line right-aligned to {@code right}.
     */
    static void rightText(GuiGraphicsExtractor graphics, Font font, Component text,
                          int right, int y, int color) {
        // The text's left edge is shifted by its rendered width, so its right end sits on the
        // given x.
        graphics.text(font, text, right - font.width(text), y, color, false);
    }

    /**
     * Four 8 px arms around a one-pixel centre dot, leaving a small gap around the centre.
     */
    private static void reticle(GuiGraphicsExtractor g, int cx, int cy) {
        g.fill(cx - 12, cy, cx - 4, cy + 1, CYAN);
        g.fill(cx + 5, cy, cx + 13, cy + 1, CYAN);
        g.fill(cx, cy - 12, cx + 1, cy - 4, CYAN);
        g.fill(cx, cy + 5, cx + 1, cy + 13, CYAN);
        g.fill(cx, cy, cx + 1, cy + 1, CYAN);
    }

    /**
     * The radar target marker, projected onto the screen: a diamond with the lock
     * percentage while tracking, a red box with the live range once locked. Nothing
     * is drawn without a target or when it is off screen.
     */
    private static void target(GuiGraphicsExtractor g, Font font, Minecraft mc,
                               VesselGunneryPayload d, float partialTick) {
        // A negative target id means no target; phase 0 means searching, so there is nothing to
        // mark either way.
        if (d.radarPhase() == 0 || d.target() < 0 || mc.level == null) {
            return;
        }
        Entity hostile = mc.level.getEntity(d.target());
        if (hostile == null) {
            return;
        }
        Camera cam = mc.gameRenderer.mainCamera();
        Vec3 origin = cam.position();
        // The camera's vectors are copied into Vec3 because HudProjection.project takes Vec3
        // arguments.
        Vec3 fwd = new Vec3(
            cam.forwardVector().x(), cam.forwardVector().y(), cam.forwardVector().z());
        Vec3 up = new Vec3(
            cam.upVector().x(), cam.upVector().y(), cam.upVector().z());
        // The marker and the lock range use the same aim point that guided missiles steer to, not
        // the entity's feet.
        Vec3 live = GuidedMissileEntity.aimPoint(hostile);
        HudProjection.Point pp = HudProjection.project(
            origin, fwd, up, cam.getFov(), g.guiWidth(), g.guiHeight(), live);
        // A null projection means the point is not on screen, for example behind the camera.
        if (pp == null) {
            return;
        }
        int x = (int) Math.round(pp.x());
        int y = (int) Math.round(pp.y());
        int b = TARGET_BOX_HALF;
        boolean locked = d.radarPhase() == 2;
        int color = locked ? RED : CYAN;
        if (locked) {
            // Locked: solid box with the range to the target.
            g.outline(x - b, y - b, 2 * b + 1, 2 * b + 1, color);
            g.text(font, Component.translatable("hud.cherry.gunnery.lock_range",
                Math.round(origin.distanceTo(live))), x + b + 3, y - 4, color, false);
        } else {
            // Each step places one pixel on each of the four edges, drawing a diamond whose
            // corners lie b pixels out from the centre.
            for (int i = 0; i <= b; i++) {
                g.fill(x - i, y - b + i, x - i + 1, y - b + i + 1, color);
                g.fill(x + i, y - b + i, x + i + 1, y - b + i + 1, color);
                g.fill(x - i, y + b - i, x - i + 1, y + b - i + 1, color);
                g.fill(x + i, y + b - i, x + i + 1, y + b - i + 1, color);
            }
            g.text(font, d.lockPercent() + "%", x + b + 3, y - 4, color, false);
        }
    }
}
