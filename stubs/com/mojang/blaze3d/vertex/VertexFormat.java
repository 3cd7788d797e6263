// Stand-in for Mojang's VertexFormat: the named attributes of a vertex, in order.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> attributes) {
}
