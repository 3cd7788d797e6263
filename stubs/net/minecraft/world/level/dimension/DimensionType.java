// Stand-in for Minecraft's DimensionType: the build height and sky of a kind of dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, int minY, int height) {
}
