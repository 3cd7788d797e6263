// Stand-in for Minecraft's Vec3: only the members Cherry calls, doing plain work.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
	/**
	 * Encodes as a map of x, y and z fields, unlike Minecraft's Vec3 codec, which uses a list of
	 * exactly three doubles.
	 */
	public static final Codec<Vec3> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.DOUBLE.fieldOf("x").forGetter(Vec3::x),
		Codec.DOUBLE.fieldOf("y").forGetter(Vec3::y),
		Codec.DOUBLE.fieldOf("z").forGetter(Vec3::z)
	).apply(i, Vec3::new));
	public static final StreamCodec<ByteBuf, Vec3> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.DOUBLE, Vec3::x,
		ByteBufCodecs.DOUBLE, Vec3::y,
		ByteBufCodecs.DOUBLE, Vec3::z,
		Vec3::new);

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The centre of the block's bottom face. */
	public static Vec3 atBottomCenterOf(BlockPos pos) {
		return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
	}

	public static Vec3 atCenterOf(BlockPos pos) {
		return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
	}

	/**
	 * The unit vector looking along the rotation, in degrees: yaw 0 faces south (+z), 90 west; a
	 * positive pitch looks down.
	 */
	public static Vec3 directionFromRotation(float xRot, float yRot) {
		// Uses exact double trigonometry, while Minecraft computes this and yRot from its float
		// sine table, so results can differ slightly.
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(yRot);
		double horizontal = Math.cos(pitch);
		return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}

	public double get(Direction.Axis axis) {
		return switch (axis) {
			case X -> x;
			case Y -> y;
			case Z -> z;
		};
	}

	/** This vector with one component replaced. */
	public Vec3 with(Direction.Axis axis, double value) {
		return switch (axis) {
			case X -> new Vec3(value, y, z);
			case Y -> new Vec3(x, value, z);
			case Z -> new Vec3(x, y, value);
		};
	}

	public Vec3 add(Vec3 o) {
		return new Vec3(x + o.x, y + o.y, z + o.z);
	}

	public Vec3 add(double dx, double dy, double dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	public Vec3 subtract(Vec3 o) {
		return new Vec3(x - o.x, y - o.y, z - o.z);
	}

	public Vec3 subtract(double dx, double dy, double dz) {
		return new Vec3(x - dx, y - dy, z - dz);
	}

	public Vec3 scale(double f) {
		return new Vec3(x * f, y * f, z * f);
	}

	public Vec3 multiply(double fx, double fy, double fz) {
		return new Vec3(x * fx, y * fy, z * fz);
	}

	public Vec3 reverse() {
		return scale(-1.0);
	}

	public double dot(Vec3 o) {
		return x * o.x + y * o.y + z * o.z;
	}

	public Vec3 cross(Vec3 o) {
		return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
	}

	public double lengthSqr() {
		return x * x + y * y + z * z;
	}

	public double length() {
		return Math.sqrt(lengthSqr());
	}

	public double horizontalDistanceSqr() {
		return x * x + z * z;
	}

	public double horizontalDistance() {
		return Math.sqrt(horizontalDistanceSqr());
	}

	/** A unit vector, or zero for a vector too short to have a direction. */
	public Vec3 normalize() {
		double length = length();
		return length < 1.0e-5 ? ZERO : new Vec3(x / length, y / length, z / length);
	}

	public double distanceToSqr(Vec3 o) {
		return subtract(o).lengthSqr();
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = this.x - x;
		double dy = this.y - y;
		double dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceTo(Vec3 o) {
		return Math.sqrt(distanceToSqr(o));
	}

	/** Turned about the vertical axis by the angle in radians. */
	public Vec3 yRot(float angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
	}

	public Vec3 lerp(Vec3 to, double t) {
		return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
	}

	@Override
	public boolean equals(Object o) {
		// Compares with ==, so 0.0 equals -0.0 and NaN never equals itself, unlike Minecraft's
		// Vec3, which uses Double.compare.
		return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
