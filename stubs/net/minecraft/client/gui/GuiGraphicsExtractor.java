// Stand-in for Minecraft's GuiGraphicsExtractor: what GUI code draws with; the pose, scissor and queued
// elements are kept, plain shapes, text and items are accepted and drawn nowhere.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
	public final GuiRenderState guiRenderState;
	public final ScissorStack scissorStack = new ScissorStack();
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final int guiWidth;
	private final int guiHeight;

	public GuiGraphicsExtractor(GuiRenderState guiRenderState, int guiWidth, int guiHeight) {
		this.guiRenderState = guiRenderState;
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	/** Limits drawing to the rectangle from (x0, y0) to (x1, y1), inside any limit already set. */
	public void enableScissor(int x0, int y0, int x1, int y1) {
		// The rectangle is pushed in raw coordinates, so a translated or scaled pose does not move
		// it, unlike Minecraft, which first transforms the scissor by the current pose.
		scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0));
	}

	public void disableScissor() {
		// Popping with no scissor set throws ArrayDeque's NoSuchElementException, not the
		// IllegalStateException Minecraft raises on underflow.
		scissorStack.pop();
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
	}

	public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
	}

	public void item(ItemStack stack, int x, int y) {
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
	}

	/** The nested scissor rectangles; each new one is cut to the one below it. */
	public static final class ScissorStack {
		private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

		void push(ScreenRectangle rectangle) {
			ScreenRectangle outer = stack.peek();
			if (outer != null) {
				int left = Math.max(outer.left(), rectangle.left());
				int top = Math.max(outer.top(), rectangle.top());
				int right = Math.min(outer.left() + outer.width(), rectangle.left() + rectangle.width());
				int bottom = Math.min(outer.top() + outer.height(), rectangle.top() + rectangle.height());
				rectangle = new ScreenRectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
			}
			stack.push(rectangle);
		}

		void pop() {
			stack.pop();
		}

		public @Nullable ScreenRectangle peek() {
			return stack.peek();
		}
	}
}
