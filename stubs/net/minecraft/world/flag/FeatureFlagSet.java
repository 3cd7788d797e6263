// Stand-in for Minecraft's FeatureFlagSet: the feature flags something needs before it is enabled.
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.Identifier;

public record FeatureFlagSet(Set<Identifier> flags) {
}
