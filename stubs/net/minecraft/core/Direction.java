// Stand-in for Minecraft's Direction: only the members Cherry calls, doing plain work.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public enum Direction implements StringRepresentable {
	DOWN(0, -1, 0),
	UP(0, 1, 0),
	NORTH(0, 0, -1),
	SOUTH(0, 0, 1),
	WEST(-1, 0, 0),
	EAST(1, 0, 0);

	public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);
	/** Sent as the ordinal. */
	public static final StreamCodec<ByteBuf, Direction> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(i -> values()[i], Direction::ordinal);

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(int stepX, int stepY, int stepZ) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	public int getStepX() {
		return stepX;
	}

	public int getStepY() {
		return stepY;
	}

	public int getStepZ() {
		return stepZ;
	}

	public Axis getAxis() {
		return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
	}

	/**
	 * The turn that takes a model standing up (+Y) to stand out along this direction: a side
	 * direction tips it over about X so its back (+Z) faces down, then turns it about Y.
	 */
	public Quaternionf getRotation() {
		return switch (this) {
			case UP -> new Quaternionf();
			case DOWN -> new Quaternionf().rotationX((float) Math.PI);
			case SOUTH -> new Quaternionf().rotationX((float) Math.PI / 2.0F);
			case NORTH -> new Quaternionf().rotationY((float) Math.PI).rotateX((float) Math.PI / 2.0F);
			case WEST -> new Quaternionf().rotationY((float) -Math.PI / 2.0F).rotateX((float) Math.PI / 2.0F);
			case EAST -> new Quaternionf().rotationY((float) Math.PI / 2.0F).rotateX((float) Math.PI / 2.0F);
		};
	}

	public Vec3 getUnitVec3() {
		return new Vec3(stepX, stepY, stepZ);
	}

	public Direction getOpposite() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	/** Turned a quarter clockwise seen from above; only horizontal directions turn. */
	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public Direction getCounterClockWise() {
		return getClockWise().getOpposite();
	}

	/** The yaw that looks this way: south 0, west 90, north 180, east 270. */
	public float toYRot() {
		return switch (this) {
			case SOUTH -> 0.0F;
			case WEST -> 90.0F;
			case NORTH -> 180.0F;
			case EAST -> 270.0F;
			// Up and down give 0 here; Minecraft gives 270 for them.
			default -> 0.0F;
		};
	}

	@Override
	public String getSerializedName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	/** The direction whose unit vector lies closest to the given vector. */
	public static Direction getApproximateNearest(Vec3 v) {
		Direction best = NORTH;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction d : values()) {
			double dot = v.x * d.stepX + v.y * d.stepY + v.z * d.stepZ;
			if (dot > bestDot) {
				best = d;
				bestDot = dot;
			}
		}
		return best;
	}

	/** The index of a horizontal direction, north 0, east 1, south 2, west 3 (clockwise); -1 for up and down. */
	public int get2DDataValue() {
		// Minecraft numbers them south 0, west 1, north 2, east 3, so stored values differ between
		// the two.
		return Plane.HORIZONTAL.indexOf(this);
	}

	public static Direction from2DDataValue(int value) {
		// Follows the order of get2DDataValue here, not Minecraft's south-first order.
		return Plane.HORIZONTAL.get(Math.floorMod(value, 4));
	}

	/** The order in which a motion is resolved axis by axis: Y first, then the larger horizontal part. */
	public static Iterable<Axis> axisStepOrder(Vec3 motion) {
		return Math.abs(motion.x) < Math.abs(motion.z) ? List.of(Axis.Y, Axis.Z, Axis.X) : List.of(Axis.Y, Axis.X, Axis.Z);
	}

	public enum Axis implements StringRepresentable {
		X,
		Y,
		Z;

		public boolean isHorizontal() {
			return this != Y;
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}

	public static final class Plane {
		/** The four horizontal directions, clockwise from north. */
		public static final List<Direction> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

		private Plane() {
		}
	}
}
