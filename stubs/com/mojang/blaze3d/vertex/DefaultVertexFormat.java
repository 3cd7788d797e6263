// Stand-in for Mojang's DefaultVertexFormat: only the formats Cherry uses.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
	public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of("Position", "UV0", "Color"));

	private DefaultVertexFormat() {
	}
}
