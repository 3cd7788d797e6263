// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer with Minecraft's var-int encoding on top.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends WrappedByteBuf {
	public FriendlyByteBuf(ByteBuf source) {
		super(source);
	}

	/** One to five bytes, seven bits each, small non-negative values shortest. */
	public FriendlyByteBuf writeVarInt(int value) {
		ByteBufCodecs.VAR_INT.encode(this, value);
		return this;
	}

	public int readVarInt() {
		return ByteBufCodecs.VAR_INT.decode(this);
	}
}
