// Stand-in for a pipeline's blend function: only the constants Cherry uses.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
	TRANSLUCENT
}
