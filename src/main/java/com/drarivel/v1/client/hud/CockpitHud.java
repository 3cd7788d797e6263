package com.drarivel.v1.client.hud;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.CockpitState;
import com.drarivel.v1.client.StellarNavigationScreen;
import com.drarivel.v1.client.aircraft.AircraftCockpit;
import com.drarivel.v1.client.renderer.CherryLateGlass;
import com.drarivel.v1.common.entity.FlightModel;
import com.drarivel.v1.common.entity.RocketEntity;
import com.drarivel.v1.common.entity.RocketPhase;
import com.drarivel.v1.common.world.CelestialBody;
import com.drarivel.v1.common.world.MoonDimension;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * The cockpit's instrument HUD, painted in world space in front of the pilot.
 *
 * <p>While piloting, the vanilla screen HUD elements are hidden and this plate takes their
 * place. It is a world-space plane submitted from {@code COLLECT_SUBMITS} through
 * {@link CherryLateGlass#LATE}, oriented along the rocket's hull yaw.
 *
 * <p>Instruments: an artificial horizon ring, the attitude marker, the alignment-window
 * indicator with its quality arc, the fuel bar, and text read-outs for altitude, vertical
 * speed, fuel, phase and the per-phase state.
 */
public final class CockpitHud {

	/** Distance of the plate in front of the eye. */
	static final float DISTANCE = 0.50f;
	/** How far the plate sits below eye level. */
	static final float DROP = 0.0235f;
	/** World-space size of one GUI pixel. */
	static final float PIXEL = 0.00147f;
	/** Angle → plate pixels. */
	static final float PX_PER_DEG = 6f;
	/**
	 * Text columns sit this far left and right of the plate centre, in plate pixels.
	 */
	static final float LEFT_X = -178f;
	static final float RIGHT_X = 178f;
	/**
	 * Baseline of the launch and steering prompts; the leave prompt sits 11 px lower at 115.
	 */
	static final float HINT_Y = 104f;

	/**
	 * Packed light with block and sky both at maximum, so the plate reads the same in any
	 * lighting.
	 */
	static final int FULL_BRIGHT = 0xF000F0;
	static final Identifier WHITE_TEXTURE = CherryMod.id("textures/misc/hud_white.png");

	// See-through ARGB palette.
	static final int GLOW = 0xFFFF6FB1;
	/**
	 * The top byte is alpha: 0x99 is about 60% opaque, 0x66 about 40%, 0x88 about 53%.
	 */
	static final int GLOW_SOFT = 0x99FF6FB1;
	static final int MAGENTA_DIM = 0x66E8448F;
	static final int CYAN = 0xFF7FE3FF;
	static final int CYAN_SOFT = 0x887FE3FF;
	static final int RED = 0xFFD82A48;
	static final int WHITE = 0xFFECEFF3;

	private CockpitHud() {}

	/**
	 * Replaced in init so they draw only when neither a rocket nor an aircraft is piloted.
	 */
	private static final List<Identifier> HIDDEN_WHILE_PILOTING = List.of(
			VanillaHudElements.HOTBAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR,
			VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH,
			VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
			VanillaHudElements.CROSSHAIR, VanillaHudElements.HELD_ITEM_TOOLTIP);

	/**
	 * Call once at client start-up: each call registers the submit listener again and wraps the
	 * vanilla elements a second time.
	 */
	public static void init() {
		LevelRenderEvents.COLLECT_SUBMITS.register(CockpitHud::submit);
		// These cover the screen with no regard for the cockpit, so for the pilot they do not exist.
		for (Identifier id : HIDDEN_WHILE_PILOTING) {
			// The wrapper only suppresses the vanilla element; it never draws in its place, since
			// the plate is submitted from the level pass.
			HudElementRegistry.replaceElement(id, vanilla -> (g, dt) -> {
				if (CockpitState.pilotedRocket() == null && AircraftCockpit.pilotedAircraft() == null) vanilla.extractRenderState(g, dt);
			});
		}
	}

	private static void submit(LevelRenderContext context) {
		Minecraft client = Minecraft.getInstance();
		RocketEntity rocket = CockpitState.pilotedRocket();
		// No plate in third person or while the navigation screen is open, so it never floats in
		// front of the body or overlays that screen.
		if (rocket == null || client.level == null || !client.options.getCameraType().isFirstPerson() || client.gui.screen() instanceof StellarNavigationScreen) {
			return;
		}
		// Sampled with the partial tick so the instruments move smoothly between ticks.
		float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		HudState.Sample state = HudState.sample(client.level.getGameTime(), tickDelta);
		// With no sample there is nothing to show, and the plate is skipped for this frame.
		if (state == null) return;

		// Anchoring to the hull keeps the plate fixed in the cockpit while the pilot looks around.
		float bodyYaw = rocket.getYRot(); // the hull, not the camera
		// Pitch is passed as zero so the plate stays level with the eye and only turns with the
		// hull.
		Vec3 flightAxis = Vec3.directionFromRotation(0f, bodyYaw); // horizontal component only

		var poseStack = context.poseStack();
		poseStack.pushPose();
		// Offsets from the camera origin, so the plate sits DISTANCE ahead along the hull and DROP
		// below the eye.
		poseStack.translate(flightAxis.x * DISTANCE, -DROP, flightAxis.z * DISTANCE);
		// Turns the plate's front toward the pilot; the 180 flips it to face back along the flight
		// axis.
		poseStack.rotate(Axis.YP.rotationDegrees(180f - bodyYaw));
		// Negative y scale makes y grow downward like GUI space, so text and geometry share one
		// frame.
		poseStack.scale(PIXEL, -PIXEL, PIXEL); // plate space: x right, y down, 1 unit = 1 px

		SubmitNodeCollector collector = CherryLateGlass.LATE;
		collector.submitCustomGeometry(poseStack, RenderTypes.textSeeThrough(WHITE_TEXTURE),
				(pose, buffer) -> geometry(pose, buffer, state));
		text(poseStack, collector, client, state);
		// Every push in submit and text is matched by a pop before returning, so the caller's
		// stack comes back unchanged.
		poseStack.popPose();
	}

	// ── Geometry ────────────────────────────────────────────────────────────

	private static void geometry(PoseStack.Pose pose, VertexConsumer buffer, HudState.Sample s) {
		float horizonRadius = 90f;

		// Horizon ring with twelve ticks, longer at the quarters, and the centre cross.
		ring(pose, buffer, 0f, 0f, horizonRadius, 1.2f, GLOW_SOFT);
		for (int i = 0; i < 12; i++) {
			double angle = Math.PI * 2 * i / 12;
			float r0 = horizonRadius;
			// Every third tick (i = 0, 3, 6, 9, the quarter points) is 9 px long; the rest are 4
			// px.
			float r1 = horizonRadius - ((i % 3 == 0) ? 9f : 4f);
			line(pose, buffer, (float) Math.cos(angle) * r0, (float) Math.sin(angle) * r0,
					(float) Math.cos(angle) * r1, (float) Math.sin(angle) * r1, 1.2f, GLOW_SOFT);
		}
		// The centre cross leaves a 5 px gap around the origin, 2.5 px each side.
		line(pose, buffer, -7f, 0f, -2.5f, 0f, 1.0f, GLOW_SOFT);
		line(pose, buffer, 2.5f, 0f, 7f, 0f, 1.0f, GLOW_SOFT);
		line(pose, buffer, 0f, -7f, 0f, -2.5f, 1.0f, GLOW_SOFT);
		line(pose, buffer, 0f, 2.5f, 0f, 7f, 1.0f, GLOW_SOFT);

		// Alignment display: the window rings sit on the target direction, the marker on the attitude.
		RocketPhase phase = s.phase();
		if (phase == RocketPhase.ASCENT || phase == RocketPhase.DESCENT) {
			boolean inWindow = s.inAlignmentWindow();
			if (inWindow) {
				// The same 6 px per degree maps target and attitude, so alignment reads as the
				// marker sitting on the window centre.
				float cx = (float) s.targetYaw() * PX_PER_DEG;
				float cy = (float) s.targetPitch() * PX_PER_DEG;
				ring(pose, buffer, cx, cy, 48f, 1.0f, CYAN_SOFT);
				ring(pose, buffer, cx, cy, 12f, 1.4f, CYAN);
				// Quality sector sweeping clockwise outside the horizon ring.
				arc(pose, buffer, horizonRadius + 7f, 3f, (float) s.quality(), qualityColour(s.quality()));
			}
			// At 6 px per degree, 15° lands the marker 90 px out, on the horizon ring; larger
			// angles fall outside it.
			float mx = (float) s.attitudeYaw() * PX_PER_DEG;
			float my = (float) s.attitudePitch() * PX_PER_DEG;
			// Outside the window there is no quality to show, so the marker keeps the plain glow
			// colour.
			int markerColour = inWindow ? qualityColour(s.quality()) : GLOW;
			// Open crosshair with a centre gap: it must be readable *against* a band it sits on.
			float gap = 3f;
			float arm = 10f;
			line(pose, buffer, mx - arm, my, mx - gap, my, 1.6f, markerColour);
			line(pose, buffer, mx + gap, my, mx + arm, my, 1.6f, markerColour);
			line(pose, buffer, mx, my - arm, mx, my - gap, 1.6f, markerColour);
			line(pose, buffer, mx, my + gap, mx, my + arm, 1.6f, markerColour);
		}

		// Fuel bar on the left flank (cap 1000).
		float fuelX = LEFT_X;
		float fuelY = 23f;
		float barWidth = 80f;
		// Clamped so a negative or over-cap reading cannot draw past the bar; 450 fuel gives 0.45,
		// 36 px of 80.
		float fuel = Math.clamp(s.fuel() / (float) FlightModel.TANK_CAPACITY, 0f, 1f);
		rect(pose, buffer, fuelX, fuelY, fuelX + barWidth, fuelY + 5f, MAGENTA_DIM);
		// Under 30% (fewer than 300 of 1000) the fill turns red.
		rect(pose, buffer, fuelX, fuelY, fuelX + barWidth * fuel, fuelY + 5f, fuel < 0.30f ? RED : GLOW);
	}

	// ── Text ───────────────────────────────────────────────────────────────

	private static void text(PoseStack poseStack, SubmitNodeCollector collector, Minecraft client, HudState.Sample s) {
		Font font = client.font;
		Options options = client.options;
		RocketPhase phase = s.phase();
		// The null check also guards tripFuel's plain Earth/Moon fallback further down.
		boolean onMoon = client.level != null && MoonDimension.isMoon(client.level);

		// Left ladder: a label above each value, down the flank.
		draw(collector, poseStack, font, Component.translatable("hud.cherry.altitude"), LEFT_X, -58f, GLOW, Align.LEFT);
		// Zero-padded to four digits, e.g. 37.6 is shown as "0038 m"; a negative altitude keeps
		// its sign.
		draw(collector, poseStack, font, Component.literal(String.format(Locale.ROOT, "%04d m", Math.round(s.altitude()))), LEFT_X, -47f, WHITE, Align.LEFT);
		draw(collector, poseStack, font, Component.translatable("hud.cherry.vertical_speed"), LEFT_X, -26f, GLOW, Align.LEFT);
		// Multiplied by 20 to turn per-tick speed into per-second at 20 ticks a second: 0.15
		// becomes "+3.0 m/s".
		draw(collector, poseStack, font, Component.literal(String.format(Locale.ROOT, "%+.1f m/s", s.verticalSpeed() * 20.0)), LEFT_X, -15f, WHITE, Align.LEFT);
		draw(collector, poseStack, font, Component.translatable("hud.cherry.fuel"), LEFT_X, 11f, GLOW, Align.LEFT);
		draw(collector, poseStack, font, Component.literal(s.fuel() + " / 1000"), LEFT_X, 32f, WHITE, Align.LEFT);

		// Right column: phase, then the per-phase live read-out.
		draw(collector, poseStack, font, phaseName(phase), RIGHT_X, -58f, GLOW, Align.RIGHT);
		switch (phase) {
			case DOCKED, LANDED -> {
				// With a piloted rocket, the trip cost is computed for its destination.
				RocketEntity piloted = CockpitState.pilotedRocket();
				// The fallback covers the rocket being released between submit and here; it only
				// knows Earth or Moon.
				int needed = piloted == null ? FlightModel.tripFuel(onMoon) : FlightModel.tripFuel(CelestialBody.orEarth(client.level), piloted.destination());
				draw(collector, poseStack, font, Component.translatable("hud.cherry.fuel_needed", needed),
						RIGHT_X, -40f, s.fuel() >= needed ? WHITE : RED, Align.RIGHT);
				if (piloted != null) {
					draw(collector, poseStack, font, Component.translatable("hud.cherry.destination",
							StellarNavigationScreen.name(piloted.destination())), RIGHT_X, -29f, WHITE, Align.RIGHT);
				}
			}
			case ASCENT -> {
				if (s.altitude() < FlightModel.ALIGN_MIN_Y) {
					draw(collector, poseStack, font,
							Component.translatable("hud.cherry.window_ahead", FlightModel.ALIGN_MIN_Y),
							RIGHT_X, -40f, WHITE, Align.RIGHT);
				} else if (s.inAlignmentWindow()) {
					draw(collector, poseStack, font,
							Component.translatable("hud.cherry.alignment", percent(s.quality())),
							RIGHT_X, -40f, qualityColour(s.quality()), Align.RIGHT);
				} else {
					// Outside the window, show the window's mean quality instead.
					draw(collector, poseStack, font,
							Component.translatable("hud.cherry.window_mean", percent(s.windowMeanQuality())),
							RIGHT_X, -40f, WHITE, Align.RIGHT);
				}
				double factor = FlightModel.speedFactor(s.altitude(), s.quality(), s.windowMeanQuality());
				draw(collector, poseStack, font,
						Component.translatable("hud.cherry.thrust", String.format(Locale.ROOT, "%.2f", factor)),
						RIGHT_X, -29f, WHITE, Align.RIGHT);
			}
			case DESCENT, TOUCHDOWN -> draw(collector, poseStack, font,
					Component.translatable("hud.cherry.ground", Math.round(Math.max(0.0, s.groundAltitude()))),
					RIGHT_X, -40f, WHITE, Align.RIGHT);
			default -> {}
		}

		// Countdown: triple size and lifted above centre so it never collides with the marker.
		if (phase == RocketPhase.COUNTDOWN) {
			poseStack.pushPose();
			// Moves the origin before scaling, so the -128 offset is in plate pixels and -4.5 is
			// in tripled units, i.e. -13.5 px.
			poseStack.translate(0f, -128f, 0f);
			poseStack.scale(3f, 3f, 1f);
			draw(collector, poseStack, font, Component.translatable("hud.cherry.countdown", s.countdownSeconds()),
					0f, -4.5f, GLOW, Align.CENTRE);
			poseStack.popPose();
		}

		// Prompts, by name, from the rebindable keys — never hard-coded movement.
		Component steering = Component.empty()
				.append(options.keyUp.getTranslatedKeyMessage())
				.append(options.keyLeft.getTranslatedKeyMessage())
				.append(options.keyDown.getTranslatedKeyMessage())
				.append(options.keyRight.getTranslatedKeyMessage());
		switch (phase) {
			case DOCKED, LANDED -> {
				Component launch = onMoon
						? Component.translatable("hud.cherry.prompt.return", options.keyJump.getTranslatedKeyMessage())
						: Component.translatable("hud.cherry.prompt.launch", options.keyJump.getTranslatedKeyMessage());
				draw(collector, poseStack, font, launch, 0f, HINT_Y, GLOW, Align.CENTRE);
				draw(collector, poseStack, font, Component.translatable("hud.cherry.prompt.leave", options.keyShift.getTranslatedKeyMessage()),
						0f, 115f, WHITE, Align.CENTRE);
			}
			case ASCENT -> {
				// The steering prompt is an alignment prompt: it only shows inside the window.
				if (s.inAlignmentWindow()) {
					draw(collector, poseStack, font, Component.translatable("hud.cherry.prompt.align", steering),
							0f, HINT_Y, CYAN, Align.CENTRE);
				}
			}
			case DESCENT -> draw(collector, poseStack, font, Component.translatable("hud.cherry.prompt.steer", steering),
					0f, HINT_Y, CYAN, Align.CENTRE);
			default -> {}
		}
	}

	private static Component phaseName(RocketPhase phase) {
		// Exhaustive over RocketPhase with no default, so a new phase fails to compile until it is
		// named here.
		return switch (phase) {
			case DOCKED -> Component.translatable("hud.cherry.phase.docked");
			case LANDED -> Component.translatable("hud.cherry.phase.landed");
			case ASCENT -> Component.translatable("hud.cherry.phase.ascent");
			case DESCENT -> Component.translatable("hud.cherry.phase.descent");
			case TOUCHDOWN -> Component.translatable("hud.cherry.phase.touchdown");
			case COUNTDOWN -> Component.translatable("hud.cherry.phase.countdown");
			case TRANSFER -> Component.translatable("hud.cherry.phase.transfer");
		};
	}

	/**
	 * Quality colouring in three steps: cyan from 0.75, glow from 0.35, red below. It drives
	 * the alignment marker, the sector arc and the alignment read-out.
	 */
	static int qualityColour(double quality) {
		// Boundaries are inclusive: exactly 0.75 is cyan and exactly 0.35 is glow.
		return quality >= 0.75 ? CYAN : quality >= 0.35 ? GLOW : RED;
	}

	static long percent(double fraction) {
		// Clamped so out-of-range quality shows 0–100; 0.666 rounds to 67.
		return Math.round(Math.clamp(fraction, 0.0, 1.0) * 100.0);
	}

	private enum Align { LEFT, CENTRE, RIGHT }

	private static void draw(SubmitNodeCollector collector, PoseStack pose, Font font,
			Component message, float x, float y, int colour, Align align) {
		var glyphs = message.getVisualOrderText();
		float anchor = switch (align) {
			case LEFT -> 0f;
			// The CENTRE and RIGHT anchors shift by the rendered width so x is the centre or right
			// edge of the text.
			case CENTRE -> -font.width(glyphs) / 2f;
			case RIGHT -> -font.width(glyphs);
		};
		collector.submitText(pose, x + anchor, y, glyphs, false,
				Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT, colour, 0, 0);
	}

	// ── Quad builders ───────────────────────────────────────────────────────
	// All in plate pixels on Z = 0, seen-through layer. Each quad is doubled with both
	// windings so backface culling never eats it from either side.

	private static void ring(PoseStack.Pose pose, VertexConsumer buffer, float cx, float cy,
			float radius, float width, int argb) {
		arcSegment(pose, buffer, cx, cy, radius, width, 0.0, Math.PI * 2, 64, argb);
	}

	/** A clockwise sweep from 12 o'clock. */
	private static void arc(PoseStack.Pose pose, VertexConsumer buffer, float radius, float width,
			float fraction, int argb) {
		// Zero or negative quality draws no arc, rather than a zero-step sweep.
		if (fraction <= 0f) return;
		double start = -Math.PI / 2;
		// Starts at -π/2, which is 12 o'clock with y pointing down; rising angles turn clockwise
		// on the plate, and fractions above 1 cap at a full circle.
		arcSegment(pose, buffer, 0f, 0f, radius, width, start, start + Math.PI * 2 * Math.min(1f, fraction), 64, argb);
	}

	private static void arcSegment(PoseStack.Pose pose, VertexConsumer buffer, float cx, float cy,
			float radius, float width, double from, double to, int roundness, int argb) {
		float inner = radius - width / 2f;
		float outer = radius + width / 2f;
		// Steps scale with the swept angle, so a full ring is 64 segments, a quarter 16, and any
		// sweep gets at least one.
		int steps = Math.max(1, (int) Math.ceil(roundness * Math.abs(to - from) / (Math.PI * 2)));
		for (int i = 0; i < steps; i++) {
			double a0 = from + (to - from) * i / steps;
			double a1 = from + (to - from) * (i + 1) / steps;
			float c0 = (float) Math.cos(a0);
			float s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1);
			float s1 = (float) Math.sin(a1);
			quad(pose, buffer,
					cx + c0 * outer, cy + s0 * outer, cx + c1 * outer, cy + s1 * outer,
					cx + c1 * inner, cy + s1 * inner, cx + c0 * inner, cy + s0 * inner, argb);
		}
	}

	private static void line(PoseStack.Pose pose, VertexConsumer buffer,
			float x0, float y0, float x1, float y1, float width, int argb) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// A zero-length line has no direction for the normal, and dividing by its length would
		// give NaN vertices.
		if (length < 0.0001f) return;
		// The unit normal scaled to half the width gives the quad's offset to each side.
		float nx = -dy / length * width / 2f;
		float ny = dx / length * width / 2f;
		quad(pose, buffer, x0 + nx, y0 + ny, x1 + nx, y1 + ny, x1 - nx, y1 - ny, x0 - nx, y0 - ny, argb);
	}

	private static void rect(PoseStack.Pose pose, VertexConsumer buffer,
			float x0, float y0, float x1, float y1, int argb) {
		// Zero or inverted width emits nothing, so an empty fill leaves no sliver.
		if (x1 - x0 <= 0f) return; // an empty fuel bar is math, not geometry
		quad(pose, buffer, x0, y0, x1, y0, x1, y1, x0, y1, argb);
	}

	private static void quad(PoseStack.Pose pose, VertexConsumer buffer,
			float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
		corner(pose, buffer, x0, y0, argb);
		corner(pose, buffer, x1, y1, argb);
		corner(pose, buffer, x2, y2, argb);
		corner(pose, buffer, x3, y3, argb);
		// The second pass repeats the corners in reverse winding, so each quad emits 8 vertices.
		corner(pose, buffer, x3, y3, argb);
		corner(pose, buffer, x2, y2, argb);
		corner(pose, buffer, x1, y1, argb);
		corner(pose, buffer, x0, y0, argb);
	}

	private static void corner(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, int argb) {
		// Every vertex samples the texture centre, so the quads take their colour from argb alone.
		buffer.addVertex(pose, x, y, 0f).setUv(0.5f, 0.5f).setColor(argb).setLight(FULL_BRIGHT);
	}
}
