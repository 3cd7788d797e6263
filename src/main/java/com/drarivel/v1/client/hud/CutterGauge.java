/*
 * Draws a frequency meter under the crosshair while the player is using the ultrasonic cutter and
 * an ore is aimed at. extract runs after the vanilla crosshair element on each HUD pass. It asks
 * MachineSounds for the aimed block and ResonanceTuning for that ore's frequency and for the
 * needle's frequency at the interpolated game time. It then maps the range from 20 to 28 kHz onto
 * WIDTH pixels and paints the track, the scale marks, the band, the needle and a kHz read-out, in
 * that order.
 */
package com.drarivel.v1.client.hud;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.sound.MachineSounds;
import com.drarivel.v1.common.item.CherryItems;
import com.drarivel.v1.common.item.ResonanceTuning;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

/**
 * The ultrasonic cutter's frequency gauge: a wide horizontal meter under the crosshair showing
 * the aimed ore's frequency as a band while the needle — the tool's tone — sweeps across it.
 * The needle turns cyan while it is inside the band.
 */
public final class CutterGauge {
	static final int WIDTH = 160;
	static final int HEIGHT = 7;
	static final int TRACK = 0x99141A24;
	static final int SCALE_MARK = 0x66ECEFF3;
	static final int BAND = 0xCC7FE3FF;
	static final int NEEDLE = 0xFFFF6FB1;
	static final int NEEDLE_IN_BAND = 0xFF7FE3FF;
	static final int TEXT = 0xFFECEFF3;

	private CutterGauge() {}

	public static void init() {
		HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR,
				CherryMod.id("cutter_gauge"), CutterGauge::extract);
	}

	static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		Minecraft client = Minecraft.getInstance();
		LocalPlayer self = client.player;
		if (self == null || client.level == null || !self.isUsingItem()
				|| !self.getUseItem().is(CherryItems.ULTRASONIC_CUTTER)) {
			return;
		}
		BlockPos target = MachineSounds.aimedOre(self);
		if (target == null) return;

		// Adding the partial tick lets the needle glide between ticks instead of stepping once per
		// tick.
		double time = client.level.getGameTime() + deltaTracker.getGameTimeDeltaPartialTick(false);
		// The gauge spans 20 to 28 kHz.
		double floorKhz = 20.0;
		double spanKhz = 8.0;
		int screenCentre = graphics.guiWidth() / 2;
		// The 80 is half of WIDTH, which centres the meter on the crosshair.
		int x0 = screenCentre - 80;
		int y0 = graphics.guiHeight() / 2 + 16;

		// The track is one pixel larger on every side, so it frames the band and the needle.
		graphics.fill(x0 - 1, y0 - 1, x0 + WIDTH + 1, y0 + HEIGHT + 1, TRACK);
		// Whole-kHz scale marks.
		for (int khz = (int) Math.ceil(floorKhz); khz <= floorKhz + spanKhz; khz++) {
			// For example, 24 kHz maps to 4 / 8 × 160 = 80 px right of x0, the centre of the
			// meter. The loop places nine marks, from 20 to 28.
			int markX = x0 + (int) Math.round((khz - floorKhz) / spanKhz * WIDTH);
			graphics.fill(markX, y0 + HEIGHT - 2, markX + 1, y0 + HEIGHT, SCALE_MARK);
		}

		// The band is the ore's frequency ±0.4 kHz.
		double oreKhz = ResonanceTuning.oreKhz(target);
		int bandLeft = x0 + (int) Math.round((oreKhz - ResonanceTuning.TOLERANCE_KHZ - floorKhz) / spanKhz * WIDTH);
		int bandRight = x0 + (int) Math.round((oreKhz + ResonanceTuning.TOLERANCE_KHZ - floorKhz) / spanKhz * WIDTH);
		// Math.max keeps the band at least one pixel wide if rounding puts both edges on the same
		// column.
		graphics.fill(bandLeft, y0, Math.max(bandLeft + 1, bandRight), y0 + HEIGHT, BAND);

		double needleKhz = ResonanceTuning.needleKhz(time);
		// The test compares raw frequencies, not pixel columns. Its result colours both the needle
		// and the read-out.
		boolean inBand = Math.abs(needleKhz - oreKhz) <= ResonanceTuning.TOLERANCE_KHZ;
		int needleX = x0 + (int) Math.round((needleKhz - floorKhz) / spanKhz * WIDTH);
		// Needle positions are not clamped, so a frequency outside 20 to 28 kHz draws beyond the
		// track.
		graphics.fill(needleX - 1, y0 - 3, needleX + 1, y0 + HEIGHT + 3,
				inBand ? NEEDLE_IN_BAND : NEEDLE);

		graphics.centeredText(client.font, String.format(Locale.ROOT, "%.1f kHz", needleKhz),
				screenCentre, y0 + HEIGHT + 5, inBand ? NEEDLE_IN_BAND : TEXT);
	}
}
