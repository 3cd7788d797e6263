// Stand-in for Minecraft's SubmitNodeStorage: keeps what is submitted, per order, until a frame drains it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** The nodes submitted for drawing, kept in phases by order; lower orders come first. */
public class SubmitNodeStorage implements SubmitNodeCollector {
	private final Map<Integer, Phase> phases = new TreeMap<>();

	@Override
	public OrderedSubmitNodeCollector order(int order) {
		return phases.computeIfAbsent(order, key -> new Phase());
	}

	@Override
	public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
		order(0).submitCustomGeometry(poseStack, renderType, renderer);
	}

	@Override
	public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
			Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
		order(0).submitText(poseStack, x, y, text, dropShadow, displayMode, lightCoords, color, backgroundColor, outlineColor);
	}

	/** Hands each phase, in order, to {@code consumer}, then forgets them all. */
	public void drainPhases(Consumer<Phase> consumer) {
		phases.values().forEach(consumer);
		phases.clear();
	}

	private static PoseStack.Pose copy(PoseStack.Pose pose) {
		return new PoseStack.Pose(new Matrix4f(pose.pose()), new Matrix3f(pose.normal()));
	}

	/** A submitted node with the pose it was submitted at. */
	public sealed interface Node permits GeometryNode, TextNode {
		PoseStack.Pose pose();
	}

	public record GeometryNode(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) implements Node {
	}

	public record TextNode(PoseStack.Pose pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
			Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) implements Node {
	}

	/** Takes each node with whether it must be depth-sorted before drawing. */
	@FunctionalInterface
	public interface NodeSink {
		void accept(Node node, boolean sorted);
	}

	/** The nodes of one order, in submission order. */
	public static final class Phase implements OrderedSubmitNodeCollector {
		private final List<Node> nodes = new ArrayList<>();

		@Override
		public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
			nodes.add(new GeometryNode(copy(poseStack.last()), renderType, renderer));
		}

		@Override
		public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
				Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
			nodes.add(new TextNode(copy(poseStack.last()), x, y, text, dropShadow, displayMode, lightCoords, color,
					backgroundColor, outlineColor));
		}

		/** Hands every node to {@code sink}; geometry of a type that sorts on upload, and all text, is sorted. */
		public void sortInto(NodeSink sink) {
			for (Node node : nodes) {
				sink.accept(node, !(node instanceof GeometryNode geometry) || geometry.renderType().setup().sortOnUpload());
			}
			nodes.clear();
		}
	}
}
