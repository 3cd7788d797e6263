package com.drarivel.v1.common.transit.escalator;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Using the wrench on an escalator run reverses its direction.
 *
 * <p>The toggle runs server-side on the run's controller; on the client a
 * wrench click on an escalator block succeeds without acting, so the click is
 * consumed there too.
 */
public final class EscalatorRatchet {
	/** The wrench item, identified by id. */
	public static final Identifier OMNI_WRENCH = Identifier.fromNamespaceAndPath("ouka", "omni_wrench");

	private EscalatorRatchet() {
	}

	public static void init() {
		UseBlockCallback.EVENT.register(EscalatorRatchet::use);
	}

	/** Is this stack the wrench? */
	public static boolean isRatchet(ItemStack stack) {
		return !stack.isEmpty() && isRatchet(BuiltInRegistries.ITEM.getKey(stack.getItem()));
	}

	/** Is this item id the wrench? */
	public static boolean isRatchet(Identifier item) {
		return OMNI_WRENCH.equals(item);
	}

	/**
	 * The run direction: reversed and powered each flip it.
	 */
	public static int effectiveDirection(boolean reversed, boolean powered) {
		// A powered, reversed run goes forward again. Both flags together cancel.
		return reversed ^ powered ? -1 : 1;
	}

	private static InteractionResult use(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		if (player.isSpectator() || !isRatchet(player.getItemInHand(hand))) {
			return InteractionResult.PASS;
		}
		BlockPos pos = hit.getBlockPos();
		// The client has no run index, so it can only consume clicks on escalator blocks by their
		// type. A click on a block that is not indexed still counts as a success on the client.
		if (!(level instanceof ServerLevel server)) {
			// client half: consume a wrench click on the escalator's own blocks;
			// the toggle itself is server-side
			Block block = level.getBlockState(pos).getBlock();
			return block instanceof EscalatorModuleBlock || block instanceof EscalatorControllerBlock
					? InteractionResult.SUCCESS : InteractionResult.PASS;
		}
		EscalatorControllerBlockEntity controller = EscalatorRuns.controller(server, pos);
		if (controller == null) {
			return InteractionResult.PASS;
		}
		// Access is checked only after a controller is found, so wrench clicks elsewhere pass
		// silently with no message.
		if (!player.mayBuild() || !server.mayInteract(player, pos)) {
			player.sendOverlayMessage(Component.translatable("message.cherry.transit.not_allowed"));
			return InteractionResult.FAIL;
		}
		controller.toggleReversed(player);
		return InteractionResult.SUCCESS_SERVER;
	}
}
