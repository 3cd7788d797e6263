package com.drarivel.v1.common.entity.boss;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Геометрия боя с Лунарисом без обращения к миру: видимость китов,
 * направления, попадание крестообразной волны и луча.
 */
public final class LunarisRules {

	public static final double ARM = 5.0;

	public static final double BAR = 0.8;

	/** Скорость волны, блоков за тик. */
	public static final double WAVE_SPEED = 16.0 / 20.0;

	/** Радиус луча по горизонтали. */
	public static final double RAY_RADIUS = 1.5;

	/** Сколько тиков длится разлёт плит. */
	public static final int BURST_TICKS = 30;

	private LunarisRules() {}

	/** Виден ли кит с номером {@code bit} при щите {@code shield}. */
	public static boolean bitShown(int bit, int shield) {
		// Bits are numbered from 1, so shield 6 shows bits 1..6 and shield 0 shows none; this
		// would be off by one with 0-based numbers.
		return bit <= shield;
	}

	/** Горизонтальное направление по yaw в градусах. */
	public static Vec3 direction(float yawDegrees) {
		double yaw = Math.toRadians(yawDegrees);
		// Yaw 0 points +Z and yaw 90 points -X; yaw below inverts this with atan2.
		return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
	}

	/** Обратно: yaw в градусах по горизонтальному направлению. */
	public static float yaw(Vec3 flatDirection) {
		return (float) Math.toDegrees(Math.atan2(-flatDirection.x, flatDirection.z));
	}

	/**
	 * Задевает ли крестообразная волна коробку: горизонтальная перекладина
	 * (2.5 в стороны, 0.4 по высоте) или вертикальная (0.4 в стороны, 2.5 по
	 * высоте), толщина вдоль курса 0.4.
	 */
	public static boolean crosses(Vec3 from, Vec3 direction, AABB box) {
		// Horizontal perpendicular to the course; it assumes direction is flat and unit-length.
		Vec3 across = new Vec3(-direction.z, 0, direction.x);
		Vec3 relative = box.getCenter().subtract(from);
		double side = Math.abs(relative.dot(across));
		double height = Math.abs(relative.y);
		double ahead = relative.dot(direction);
		// Box half-width averaged over X and Z, e.g. 0.6 by 0.6 gives 0.3, which widens each arm
		// of the cross.
		double extent = (box.getXsize() + box.getZsize()) / 4;
		double reach = box.getYsize() / 2;
		// Boxes more than 0.4 plus half-width ahead of or behind the wave plane miss either way.
		if (Math.abs(ahead) > 0.4 + extent) return false;
		return (side <= 2.5 + extent && height <= 0.4 + reach)
				|| (side <= 0.4 + extent && height <= 2.5 + reach);
	}

	/**
	 * Внутри ли точка вертикального луча: горизонтальное расстояние не больше
	 * {@link #RAY_RADIUS}, сравнение в квадратах.
	 */
	public static boolean inBeam(Vec3 beam, Vec3 point) {
		double dx = point.x - beam.x;
		double dz = point.z - beam.z;
		return dx * dx + dz * dz <= RAY_RADIUS * RAY_RADIUS;
	}
}
