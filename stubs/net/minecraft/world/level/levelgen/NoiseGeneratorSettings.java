// Stand-in for Minecraft's NoiseGeneratorSettings: only the setting Cherry reads.
package net.minecraft.world.level.levelgen;

public record NoiseGeneratorSettings(boolean useLegacyRandomSource) {
}
