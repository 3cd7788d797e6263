// Stand-in for a pipeline's depth test: what a pipeline holds when it tests depth.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(boolean test, boolean write) {
	public static final DepthStencilState DEFAULT = new DepthStencilState(true, true);
}
