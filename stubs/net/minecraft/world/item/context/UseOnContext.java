// Stand-in for Minecraft's UseOnContext: who used which stack on which block face, and where it was hit.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class UseOnContext {
	private final Level level;
	private final @Nullable Player player;
	private final InteractionHand hand;
	private final ItemStack itemStack;
	private final BlockHitResult hitResult;

	public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
		this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
	}

	public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack,
			BlockHitResult hitResult) {
		this.level = level;
		this.player = player;
		this.hand = hand;
		this.itemStack = itemStack;
		this.hitResult = hitResult;
	}

	public Level getLevel() {
		return level;
	}

	public @Nullable Player getPlayer() {
		return player;
	}

	public InteractionHand getHand() {
		return hand;
	}

	public ItemStack getItemInHand() {
		return itemStack;
	}

	public BlockPos getClickedPos() {
		return hitResult.getBlockPos();
	}

	public Direction getClickedFace() {
		return hitResult.getDirection();
	}

	protected final BlockHitResult getHitResult() {
		return hitResult;
	}

	public Vec3 getClickLocation() {
		return hitResult.getLocation();
	}

	/** The horizontal way the player faces (from its yaw), north without a player. */
	public Direction getHorizontalDirection() {
		if (player == null) {
			return Direction.NORTH;
		}
		double yaw = Math.toRadians(player.getYRot());
		return Direction.getApproximateNearest(new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)));
	}
}
