// Stand-in for Minecraft's FeatureFlags: the flag sets Cherry names.
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class FeatureFlags {
	public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of(Identifier.withDefaultNamespace("vanilla")));

	private FeatureFlags() {
	}
}
