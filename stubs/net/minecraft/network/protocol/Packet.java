// Stand-in for Minecraft's Packet: a message for the listener type T on the other side of a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
