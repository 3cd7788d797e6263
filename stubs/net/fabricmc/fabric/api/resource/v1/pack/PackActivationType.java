// Stand-in for Fabric's PackActivationType: whether a built-in pack starts enabled; only the kind Cherry uses.
package net.fabricmc.fabric.api.resource.v1.pack;

public enum PackActivationType {
	/** On until the player turns it off. */
	DEFAULT_ENABLED
}
