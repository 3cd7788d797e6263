// Stand-in for Minecraft's Path: the nodes a mob walks, and whether they end at its target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public class Path {
	private final List<Node> nodes;
	private final BlockPos target;
	private final boolean reached;

	public Path(List<Node> nodes, BlockPos target, boolean reached) {
		this.nodes = List.copyOf(nodes);
		this.target = target;
		this.reached = reached;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public Node getNode(int index) {
		return nodes.get(index);
	}

	/** The last node, or null for a path without nodes. */
	public @Nullable Node getEndNode() {
		return nodes.isEmpty() ? null : nodes.getLast();
	}

	/** Whether the path ends at its target rather than as near as it could get. */
	public boolean canReach() {
		return reached;
	}
}
