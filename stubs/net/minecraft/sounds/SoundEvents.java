// Stand-in for Minecraft's SoundEvents: the vanilla sounds Cherry plays, registered under minecraft: when first used.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GOLD = registerForHolder("item.armor.equip_gold");
	public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("item.armor.equip_iron");
	public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
	public static final SoundEvent BREEZE_JUMP = register("entity.breeze.jump");
	public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("entity.generic.explode");
	public static final SoundEvent LEVER_CLICK = register("block.lever.click");

	private SoundEvents() {
	}

	private static SoundEvent register(String path) {
		return registerForHolder(path).value();
	}

	private static Holder.Reference<SoundEvent> registerForHolder(String path) {
		Identifier id = Identifier.withDefaultNamespace(path);
		return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
