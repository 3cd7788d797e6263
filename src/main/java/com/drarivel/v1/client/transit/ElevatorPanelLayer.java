package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryLateGlass;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorPanel;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * The car's operating panel: call buttons, the floor display and the travel arrow, drawn as
 * fullbright translucent quads in the cabin's own coordinate system and submitted as
 * {@link CherryLateGlass#LATE} geometry.
 */
public final class ElevatorPanelLayer extends GeoRenderLayer<ElevatorCabinEntity, Void, EntityRenderState> {

	/**
	 * Number of floors; below 1 nothing on the panel is drawn.
	 */
	static final DataTicket<Integer> FLOORS = DataTicket.create("cherry_elevator_floors", Integer.class);

	/**
	 * Lit calls as a bit mask, bit i-1 for floor i, so at most 64 floors can show as lit.
	 */
	static final DataTicket<Long> LIT = DataTicket.create("cherry_elevator_lit", Long.class);

	/**
	 * Floor number on the display; 0 or less shows no number.
	 */
	static final DataTicket<Integer> SHOWN = DataTicket.create("cherry_elevator_shown", Integer.class);

	/**
	 * Travel direction: 1 up, -1 down, 0 standing.
	 */
	static final DataTicket<Integer> HEADING = DataTicket.create("cherry_elevator_heading", Integer.class);

	/** True during the "on" half of the blink while the car is waiting for power — see {@link ElevatorCabinEntity#awaitingPower}. */
	static final DataTicket<Boolean> AWAITING = DataTicket.create("cherry_elevator_awaiting", Boolean.class);

	/** The red shown on the display while waiting for power. */
	static final int AWAITING_COLOUR = 0xFFE03030;

	/** A plain white texture; the vertex colour carries the colour. */
	static final Identifier WHITE = Identifier.withDefaultNamespace("textures/block/white_concrete.png");

	/** Packed light for full brightness. */
	static final int FULL_BRIGHT = 0x00F000F0;

	/** A lit call button. */
	static final int LIT_COLOUR = 0xFF7FF4FF;

	/**
	 * An unlit call button, drawn partly transparent.
	 */
	static final int DARK_COLOUR = 0x9A2F9FC8;

	/**
	 * The panel backing, more transparent than the buttons.
	 */
	static final int FRAME_COLOUR = 0x5A1C6E8C;

	/** Both the digits and the travel heading. */
	static final int DISPLAY_COLOUR = 0xFFB8FAFF;

	/**
	 * Small offset along X that keeps button digits off the button face so they do not fight with
	 * it in depth.
	 */
	static final double LIFT = 0.004;

	public ElevatorPanelLayer(GeoRenderer<ElevatorCabinEntity, Void, EntityRenderState> renderer) {
		super(renderer);
	}

	@Override
	public void addRenderData(ElevatorCabinEntity cabin, Void relatedObject, EntityRenderState renderState, float partialTick) {
		renderState.addGeckolibData(FLOORS, cabin.floors());
		renderState.addGeckolibData(LIT, cabin.litCalls());
		renderState.addGeckolibData(SHOWN, cabin.shownFloor());
		// Sign of the velocity, with a small dead zone around standing still.
		double velocity = cabin.velocityPerSecond();
		renderState.addGeckolibData(HEADING, velocity > 0.001 ? 1 : velocity < -0.001 ? -1 : 0);
		// Blinks: ten ticks on, ten off.
		renderState.addGeckolibData(AWAITING, cabin.awaitingPower() && (cabin.level().getGameTime() / 10L) % 2L == 0L);
	}

	public void submitRenderTask(RenderPassInfo<EntityRenderState> renderPassInfo, SubmitNodeCollector collector) {
		if (!renderPassInfo.willRender()) {
			return;
		}
		int floors = renderPassInfo.getOrDefaultGeckolibData(FLOORS, 0);
		if (floors < 1) {
			return;
		}
		long lit = renderPassInfo.getOrDefaultGeckolibData(LIT, 0L);
		int shown = renderPassInfo.getOrDefaultGeckolibData(SHOWN, 0);
		int heading = renderPassInfo.getOrDefaultGeckolibData(HEADING, 0);
		boolean red = renderPassInfo.getOrDefaultGeckolibData(AWAITING, false);
		ElevatorPanel panel = new ElevatorPanel(floors);
		PoseStack poseStack = renderPassInfo.poseStack();

		// Fullbright translucent geometry, submitted through the late glass channel.
		CherryLateGlass.LATE.order(1)
			.submitCustomGeometry(poseStack, RenderTypes.entityTranslucentEmissive(WHITE),
				(pose, buffer) -> draw(pose, buffer, panel, lit, shown, heading, red));
	}

	/**
	 * Same as the full draw, with the display never shown as waiting for power.
	 */
	static void draw(PoseStack.Pose pose, VertexConsumer buffer, ElevatorPanel panel, long lit, int shown, int heading) {
		draw(pose, buffer, panel, lit, shown, heading, false);
	}

	/**
	 * Order matters for translucency: frame first, then buttons and their digits, then the display
	 * and arrow on top.
	 */
	static void draw(PoseStack.Pose pose, VertexConsumer buffer, ElevatorPanel panel, long lit, int shown, int heading, boolean red) {
		// The plane the panel is drawn on.
		double x = -1.406;

		AABB bounds = panel.bounds();
		// The frame sits just behind the buttons.
		rect(pose, buffer, x - 0.002, bounds.minY, bounds.minZ, bounds.maxY, bounds.maxZ, FRAME_COLOUR);

		for (int i = 1; i <= panel.floors(); i++) {
			AABB button = panel.button(i);
			// Floor i reads bit i-1 of the lit mask.
			boolean on = (lit & (1L << (i - 1))) != 0L;
			rect(pose, buffer, x, button.minY, button.minZ, button.maxY, button.maxZ, on ? LIT_COLOUR : DARK_COLOUR);
			// Digits only when the button is tall enough to read them.
			double height = button.maxY - button.minY;
			if (height >= 0.06) {
				// Digits sized to 60% of the button and coloured dark on a lit button, light on an
				// unlit one, so they contrast.
				number(pose, buffer, x + LIFT, i, (button.minY + button.maxY) / 2.0, (button.minZ + button.maxZ) / 2.0, height * 0.6, on ? 0xFF0B3A48 : 0xFFD8FBFF);
			}
		}

		AABB display = panel.display();
		double centreY = (display.minY + display.maxY) / 2.0;
		double digitHeight = (display.maxY - display.minY) * 0.7;
		if (red) {
			// While waiting for power the display shows a solid red block instead of a floor number.
			rect(pose, buffer, x, display.minY, display.minZ, display.maxY, display.maxZ, AWAITING_COLOUR);
		} else if (shown > 0) {
			// The number sits 0.35 in from the display's min Z edge, leaving the max Z end for the
			// arrow.
			number(pose, buffer, x, shown, centreY, display.minZ + 0.35, digitHeight, DISPLAY_COLOUR);
		}
		if (heading != 0) {
			// The arrow sits 0.18 in from the display's max Z edge, sharing the digits' height and
			// centre line.
			arrow(pose, buffer, x, heading > 0, centreY, display.maxZ - 0.18, digitHeight, DISPLAY_COLOUR);
		}
	}

	/**
	 * A floor number, clamped to 0..99, drawn as seven-segment digits centred on {@code centreZ}.
	 */
	static void number(PoseStack.Pose pose, VertexConsumer buffer, double x, int value, double centreY, double centreZ, double height, int colour) {
		// Clamping to 0..99 keeps at most two digits; 150 shows as 99.
		String text = Integer.toString(Math.clamp(value, 0, 99));
		double width = height * 0.55;
		double gap = height * 0.2;
		// For two digits of height 1: width 0.55, gap 0.2, total 1.3.
		double total = text.length() * width + gap * (text.length() - 1);
		// The first digit starts at the +Z end and the rest follow toward -Z.
		double start = centreZ + total / 2.0;
		for (int i = 0; i < text.length(); i++) {
			// Subtracting '0' turns the character into the digit it shows.
			digit(pose, buffer, x, text.charAt(i) - '0', centreY, start - i * (width + gap), width, height, colour);
		}
	}

	/** Seven-segment glyphs: bit per segment — a, b, c, d, e, f, g. */
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	/**
	 * One digit whose {@code left} edge is at the higher Z; it extends {@code width} toward -Z.
	 */
	private static void digit(PoseStack.Pose pose, VertexConsumer buffer, double x, int digit, double centreY, double left, double width, double height, int colour) {
		// Bit 0 is segment a up to bit 6 for segment g.
		int on = SEGMENTS[Math.clamp(digit, 0, 9)];
		// Segment thickness is 14% of the digit height.
		double t = height * 0.14;
		double bottom = centreY - height / 2.0;
		double top = centreY + height / 2.0;
		double right = left - width;
		if ((on & 0x01) != 0) rect(pose, buffer, x, top - t, left, top, right, colour); // a
		if ((on & 0x02) != 0) rect(pose, buffer, x, centreY, right + t, top, right, colour); // b
		if ((on & 0x04) != 0) rect(pose, buffer, x, bottom, right + t, centreY, right, colour); // c
		if ((on & 0x08) != 0) rect(pose, buffer, x, bottom, left, bottom + t, right, colour); // d
		if ((on & 0x10) != 0) rect(pose, buffer, x, bottom, left, centreY, left - t, colour); // e
		if ((on & 0x20) != 0) rect(pose, buffer, x, centreY, left, top, left - t, colour); // f
		if ((on & 0x40) != 0) rect(pose, buffer, x, centreY - t / 2.0, left, centreY + t / 2.0, right, colour); // g
	}

	/** A triangle pointing up or down, centred on {@code centreZ}. */
	private static void arrow(PoseStack.Pose pose, VertexConsumer buffer, double x, boolean up, double centreY, double centreZ, double height, int colour) {
		double half = height / 2.0;
		double tipY = up ? centreY + half : centreY - half;
		double baseY = up ? centreY - half : centreY + half;
		// The tip is passed twice, so the quad collapses to a triangle.
		quad(pose, buffer, x, new double[]{baseY, centreZ - half}, new double[]{baseY, centreZ + half}, new double[]{tipY, centreZ}, new double[]{tipY, centreZ}, colour);
	}

	/**
	 * Four corners in order around the rectangle, in the plane x.
	 */
	private static void rect(PoseStack.Pose pose, VertexConsumer buffer, double x, double y0, double z0, double y1, double z1, int colour) {
		quad(pose, buffer, x, new double[]{y0, z0}, new double[]{y0, z1}, new double[]{y1, z1}, new double[]{y1, z0}, colour);
	}

	/**
	 * One quad, emitted in both windings so it shows from either side.
	 */
	private static void quad(PoseStack.Pose pose, VertexConsumer buffer, double x, double[] a, double[] b, double[] c, double[] d, int colour) {
		// Front winding, then the same corners reversed for the back face, so eight vertices per
		// quad.
		double[][] corners = {a, b, c, d};
		for (double[] corner : corners) {
			vertex(pose, buffer, x, corner, colour, -1.0F);
		}
		for (int i = corners.length - 1; i >= 0; i--) {
			vertex(pose, buffer, x, corners[i], colour, +1.0F);
		}
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, double x, double[] yz, int colour, float normalX) {
		// X and Z are negated when written to the buffer, so the panel plane and Z axis appear
		// mirrored in the pose.
		buffer.addVertex(pose, (float) -x, (float) yz[0], (float) -yz[1])
			.setColor(colour)
			.setUv(0.5F, 0.5F)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(FULL_BRIGHT)
			.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}
}
