// Stand-in for Minecraft's ItemEntity: a stack lying or falling in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	/** Ticks a dropped stack waits before it can be picked up. */
	private static final int DEFAULT_PICKUP_DELAY = 10;

	private ItemStack item;
	private int pickupDelay;

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		super(EntityType.ITEM, level);
		this.item = item;
		setPos(x, y, z);
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack item) {
		this.item = item;
	}

	public void setDefaultPickUpDelay() {
		setPickUpDelay(DEFAULT_PICKUP_DELAY);
	}

	public void setPickUpDelay(int ticks) {
		this.pickupDelay = ticks;
	}

	/** Falls and slides to rest. */
	@Override
	public void tick() {
		super.tick();
		if (pickupDelay > 0) {
			pickupDelay--;
		}
		move(MoverType.SELF, getDeltaMovement());
		// Unlike Minecraft, the stack never ages, despawns or merges, and ground friction ignores
		// the block below.
		double friction = onGround() ? 0.588 : 0.98;
		setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction).add(0.0, -getGravity(), 0.0));
	}

	/** A player walking over the stack takes what fits into their inventory. */
	@Override
	public void playerTouch(Player player) {
		if (pickupDelay == 0 && !level().isClientSide()) {
			player.getInventory().add(item);
			if (item.isEmpty()) {
				discard();
			}
		}
	}

	@Override
	protected double getDefaultGravity() {
		return 0.04;
	}
}
