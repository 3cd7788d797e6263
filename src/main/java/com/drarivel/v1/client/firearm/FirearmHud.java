package com.drarivel.v1.client.firearm;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.FirearmState;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmRules;
import com.drarivel.v1.common.firearm.FirearmType;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The gun HUD: a gated crosshair and an ammo readout next to the hotbar.
 */
public final class FirearmHud {
    /**
     * Colours are packed ARGB: the top byte is alpha, so DIM and TRACK are the translucent ones.
     */
    static final int GLOW = 0xFFFF6FB1;
    static final int CYAN = 0xFF7FE3FF;
    static final int RED = 0xFFD82A48;
    static final int WHITE = 0xFFECEFF3;
    static final int DIM = 0x99ECEFF3;
    static final int TRACK = 0x66141A24;

    /** At or above this aim progress the vanilla crosshair is hidden. */
    static final float HIDE_CROSSHAIR_AT = 0.5F;

    /** The gap between the last hotbar slot and the readout. */
    static final int GAP = 7;
    /** Width of the reload and heat bars. */
    static final int BAR_WIDTH = 40;

    private FirearmHud() {
    }

    public static void init() {
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR,
                vanilla -> (graphics, deltaTracker) -> {
                    // The vanilla crosshair is drawn only below HIDE_CROSSHAIR_AT; from
                    // half-raised aim onward it is suppressed, and the ammo element is drawn
                    // regardless.
                    if (FirearmAim.progress(deltaTracker.getGameTimeDeltaPartialTick(false)) < HIDE_CROSSHAIR_AT) {
                        vanilla.extractRenderState(graphics, deltaTracker);
                    }
                });
        HudElementRegistry.addLast(CherryMod.id("firearm_ammo"), FirearmHud::ammo);
    }

    static void ammo(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Nothing is drawn without a player and a level, when the gun is not armed, or while the
        // local player is jammed.
        if (player == null || minecraft.level == null || !FirearmInput.armed() || FirearmEmp.localJammed()) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        FirearmType type = CherryFirearmItem.typeOf(stack);
        if (type == null) {
            return;
        }
        FirearmState state = CherryFirearmItem.state(stack);
        long now = minecraft.level.getGameTime();
        Font font = minecraft.font;
        // The hotbar is 182 pixels wide and centred, so half width plus 91 is its right edge; GAP
        // pushes the readout past it.
        int left = graphics.guiWidth() / 2 + 91 + GAP;
        int bottom = graphics.guiHeight();

        // "n / cap", the count turning red once a quarter or less of the magazine is left.
        String count = Integer.toString(state.rounds());
        String capacity = " / " + type.capacity();
        // Integer form of rounds <= capacity / 4 without rounding: with capacity 30, 7 rounds
        // gives 28 <= 30 and is red, 8 gives 32 and is white. An empty magazine is always red.
        int countColour = state.rounds() * 4 <= type.capacity() ? RED : WHITE;
        int textY = bottom - 17;
        graphics.text(font, count, left, textY, countColour, true);
        graphics.text(font, capacity, left + font.width(count), textY, DIM, true);

        // Reload progress, the bar filling as the reload completes.
        if (state.busy() == FirearmState.Busy.RELOAD_TACTICAL || state.busy() == FirearmState.Busy.RELOAD_EMPTY) {
            // Clamped to at least one tick so a zero duration cannot divide by zero.
            long total = Math.max(1L, FirearmRules.duration(type, state.busy()));
            // Remaining ticks over total, clamped to 0..1 and inverted: 20 of 60 ticks left fills
            // two thirds of the bar. A deadline already passed reads as full.
            float progress = 1.0F - Math.min(1.0F, Math.max(0.0F, (float) (state.busyUntil() - now) / total));
            graphics.fill(left, bottom - 6, left + BAR_WIDTH, bottom - 4, TRACK);
            graphics.fill(left, bottom - 6, left + Math.round(BAR_WIDTH * progress), bottom - 4, CYAN);
        }

        // The heat gauge, shown once there is any heat and red above three quarters.
        double heat = FirearmRules.heat(type, state, now);
        // The small threshold keeps a nearly cooled gun from showing a sliver of bar.
        if (heat > 0.01) {
            graphics.fill(left, bottom - 21, left + BAR_WIDTH, bottom - 20, TRACK);
            // Heat above 1 is capped so the bar never runs past BAR_WIDTH.
            graphics.fill(left, bottom - 21, left + (int) Math.round(BAR_WIDTH * Math.min(1.0, heat)), bottom - 20,
                    heat > 0.75 ? RED : GLOW);
        }

    }
}
