// Stand-in for GeckoLib's item bookkeeping: the stack id component, the next id and the synced items.
package com.geckolib.animatable;

import com.mojang.serialization.Codec;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

final class GeoItemData {
	/** A stack's animatable id, saved and synced with the stack. */
	static final DataComponentType<Long> STACK_ID = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
			Identifier.fromNamespaceAndPath("geckolib", "stack_animatable_id"),
			DataComponentType.<Long>builder().persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG).build());

	static final AtomicLong NEXT_ID = new AtomicLong();

	static final Set<GeoAnimatable> SYNCED = ConcurrentHashMap.newKeySet();

	private GeoItemData() {
	}
}
