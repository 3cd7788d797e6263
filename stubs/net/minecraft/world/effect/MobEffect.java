// Stand-in for Minecraft's MobEffect: a status effect kind with its colour and the attribute modifiers it holds while active.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
	private final MobEffectCategory category;
	private final int color;
	private final List<Modifier> modifiers = new ArrayList<>();

	protected MobEffect(MobEffectCategory category, int color) {
		this.category = category;
		this.color = color;
	}

	public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
		modifiers.add(new Modifier(attribute, id, amount, operation));
		return this;
	}

	/** The modifiers at this amplifier: each amount counts once per level (amplifier 0 is level 1). */
	public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
		for (Modifier modifier : modifiers) {
			output.accept(modifier.attribute, new AttributeModifier(modifier.id, modifier.amount * (amplifier + 1), modifier.operation));
		}
	}

	public MobEffectCategory getCategory() {
		return category;
	}

	public int getColor() {
		return color;
	}

	private record Modifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
	}
}
