// Stand-in for GeckoLib's GeoItem: only the members Cherry calls, doing plain work.
package com.geckolib.animatable;

import com.geckolib.animatable.client.GeoRenderProvider;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * An animated item. One item serves many stacks, so its cache keeps a manager per stack id; the id
 * lives on the stack in a data component.
 */
public interface GeoItem extends GeoAnimatable {
	/** Lets triggers made on the server reach the clients. */
	static void registerSyncedAnimatable(GeoAnimatable animatable) {
		GeoItemData.SYNCED.add(animatable);
	}

	/** The stack's id, giving it a new one first if it has none. */
	static long getOrAssignId(ItemStack stack, ServerLevel level) {
		Long id = stack.get(GeoItemData.STACK_ID);
		if (id == null) {
			// The level is ignored here. GeckoLib saves its id counter with the server, while this
			// one restarts each run.
			id = GeoItemData.NEXT_ID.getAndIncrement();
			stack.set(GeoItemData.STACK_ID, id);
		}
		return id;
	}

	/** The stack's id, or {@link Long#MAX_VALUE} if it has none. */
	static long getId(ItemStack stack) {
		Long id = stack.get(GeoItemData.STACK_ID);
		return id != null ? id : Long.MAX_VALUE;
	}

	/**
	 * Records a trigger of {@code animName} on the named controller of the stack {@code instanceId}. From
	 * the server this only happens for an item registered with {@link #registerSyncedAnimatable}.
	 */
	default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
		if (!relatedEntity.level().isClientSide() && !GeoItemData.SYNCED.contains(this)) {
			return;
		}
		getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
	}

	/** Hands the item's renderer provider to {@code consumer}; an item that has none hands over nothing. */
	default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
	}
}
