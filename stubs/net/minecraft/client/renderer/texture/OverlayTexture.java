// Stand-in for Minecraft's OverlayTexture: only the constant Cherry uses.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
	/** Packed overlay coordinates for no hurt or white flash. */
	public static final int NO_OVERLAY = 10 << 16;

	private OverlayTexture() {
	}
}
