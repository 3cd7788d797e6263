// Stand-in for Fabric's PacketSender: sends payloads back over the connection an event came from.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface PacketSender {
	void sendPacket(CustomPacketPayload payload);
}
