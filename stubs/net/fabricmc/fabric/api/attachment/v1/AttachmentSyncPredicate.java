// Stand-in for Fabric's AttachmentSyncPredicate: which players are sent an attachment's value.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AttachmentSyncPredicate {
	boolean test(Object target, ServerPlayer player);

	/** Only the player the value is attached to. */
	static AttachmentSyncPredicate targetOnly() {
		return (target, player) -> target == player;
	}
}
