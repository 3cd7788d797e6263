// Stand-in for Minecraft's AttributeInstance: one attribute of an entity, its base value and modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private double baseValue;
	private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
	/** Modifiers that are kept when the entity is saved. */
	private final Set<Identifier> permanent = new HashSet<>();

	public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
		this.attribute = attribute;
		this.baseValue = baseValue;
	}

	public Holder<Attribute> getAttribute() {
		return attribute;
	}

	public @Nullable AttributeModifier getModifier(Identifier id) {
		return modifiers.get(id);
	}

	/** Adds a modifier that is not saved; a modifier with the same id must not be there yet. */
	public void addTransientModifier(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		}
	}

	public void addOrReplacePermanentModifier(AttributeModifier modifier) {
		modifiers.put(modifier.id(), modifier);
		permanent.add(modifier.id());
	}

	public boolean removeModifier(Identifier id) {
		permanent.remove(id);
		return modifiers.remove(id) != null;
	}

	/** Base plus flat amounts, plus base-multiplied amounts, then times each total multiplier. */
	public double getValue() {
		double base = baseValue;
		for (AttributeModifier modifier : modifiers.values()) {
			if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
				base += modifier.amount();
			}
		}
		double value = base;
		for (AttributeModifier modifier : modifiers.values()) {
			if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
				value += base * modifier.amount();
			}
		}
		for (AttributeModifier modifier : modifiers.values()) {
			if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
				value *= 1.0 + modifier.amount();
			}
		}
		return attribute.value().sanitizeValue(value);
	}
}
