// Stand-in for Minecraft's FeatureRenderDispatcher: prepares submitted nodes for a pass; the pass draws nothing.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
	/** Takes every node out of the storage, in order, for one pass. */
	public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
		List<SubmitNodeStorage.Node> nodes = new ArrayList<>();
		storage.drainPhases(phase -> phase.sortInto((node, sorted) -> nodes.add(node)));
		return new PreparedFrame(nodes);
	}

	/** Draws the frame's nodes into the pass; the stand-in pass draws nothing. */
	public static void renderAllFeatures(RenderPass pass, PreparedFrame frame) {
	}

	/** The nodes of one frame, ready to draw. */
	public record PreparedFrame(List<SubmitNodeStorage.Node> nodes) implements AutoCloseable {
		public boolean isEmpty() {
			return nodes.isEmpty();
		}

		@Override
		public void close() {
		}
	}
}
