// Stand-in for a pipeline's colour target: only the members Cherry uses; the blend, format and write mask as given.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.Optional;

/** {@code writeMask} bits: 1 red, 2 green, 4 blue, 8 alpha. */
public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {
	public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 15);

	public ColorTargetState(BlendFunction blendFunction) {
		this(Optional.of(blendFunction), GpuFormat.RGBA8_UNORM, 15);
	}
}
