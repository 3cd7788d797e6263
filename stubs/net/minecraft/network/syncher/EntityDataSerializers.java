// Stand-in for Minecraft's EntityDataSerializers: only the kinds of synced value Cherry uses.
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Each kind is an empty marker, unlike Minecraft's serializers, which carry stream codecs to
 * encode values.
 */
public final class EntityDataSerializers {
	public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>() { };
	public static final EntityDataSerializer<Direction> DIRECTION = new EntityDataSerializer<>() { };

	private EntityDataSerializers() {
	}
}
