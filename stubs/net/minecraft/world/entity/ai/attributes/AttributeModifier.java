// Stand-in for Minecraft's AttributeModifier: an id'd change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
	public enum Operation {
		/** Added to the base value. */
		ADD_VALUE,
		/** The base value times the amount, added. */
		ADD_MULTIPLIED_BASE,
		/** The running total times (1 + amount). */
		ADD_MULTIPLIED_TOTAL
	}
}
