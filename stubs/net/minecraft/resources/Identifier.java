// Stand-in for Minecraft's Identifier: a namespace and a path, written "namespace:path".
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;

/**
 * Holds a namespace and path; its factories and parse accept any characters, unlike Minecraft,
 * which throws on characters ids do not use.
 */
public final class Identifier implements Comparable<Identifier> {
	public static final Codec<Identifier> CODEC = new Codec<>() {
		@Override
		public DataResult<JsonElement> encode(Identifier id) {
			return DataResult.success(new JsonPrimitive(id.toString()));
		}

		@Override
		public DataResult<Identifier> decode(JsonElement json) {
			return Codec.STRING.decode(json).map(Identifier::parse);
		}
	};
	/** The "namespace:path" text, length first. */
	public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public Identifier decode(ByteBuf buf) {
			byte[] bytes = new byte[buf.readInt()];
			buf.readBytes(bytes);
			return parse(new String(bytes, StandardCharsets.UTF_8));
		}

		@Override
		public void encode(ByteBuf buf, Identifier id) {
			byte[] bytes = id.toString().getBytes(StandardCharsets.UTF_8);
			// Writes a four-byte length, unlike Minecraft's stream codec, which prefixes a VarInt.
			buf.writeInt(bytes.length);
			buf.writeBytes(bytes);
		}
	};

	private final String namespace;
	private final String path;

	private Identifier(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	/** "ns:path", or a bare path in the minecraft namespace. */
	public static Identifier parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
	}

	/** Like parse, but null for text that is no id (empty parts or characters ids do not use). */
	public static Identifier tryParse(String text) {
		Identifier id = parse(text);
		return id.namespace.matches("[a-z0-9_.-]+") && id.path.matches("[a-z0-9_./-]+") ? id : null;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Identifier other) {
		// Orders by namespace first, unlike Minecraft, which compares paths first.
		int byNamespace = namespace.compareTo(other.namespace);
		return byNamespace != 0 ? byNamespace : path.compareTo(other.path);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
