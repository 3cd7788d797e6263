// Stand-in for the primitive topology of a pipeline: only the constants Cherry uses.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
	TRIANGLES
}
