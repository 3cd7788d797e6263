package com.drarivel.v1.common.transit.elevator;

import net.minecraft.world.phys.AABB;

/**
 * The cabin's boxes, in cabin space: centred on x and z, the floor's top
 * at y 0 and the doorway in the +z face.
 */
public final class ElevatorCabinGeometry {
    /**
     * Every wall is 1/16 thick, and the side walls stop short on z so they do not overlap the back
     * wall or the piers.
     */
    private ElevatorCabinGeometry() {}

    /** The floor, below y 0. */
    public static final AABB FLOOR =
            new AABB(-1.5D, -0.125D, -1.5D, 1.5D, 0D, 1.5D);

    /** The roof. */
    public static final AABB ROOF =
            new AABB(-1.5D, 3D, -1.5D, 1.5D, 3D + 1D / 8D, 1.5D);

    /** The back wall, z = -1.5 to -1.4375. */
    public static final AABB BACK_WALL = new AABB(-1.5D, 0D, -1.5D, 1.5D, 3D, -1.4375D);

    /** The side wall on +x. */
    public static final AABB LEFT_WALL = new AABB(1.4375D, 0D, -1.4375D, 1.5D, 3D, 1.4375D);

    /** The side wall on -x. */
    public static final AABB RIGHT_WALL = new AABB(-1.5D, 0D, -1.4375D, -1.4375D, 3D, 1.4375D);

    /** The front wall on the +x side of the doorway. */
    public static final AABB LEFT_PIER =
            new AABB(0.5D, 0D, 1.4375D, 1.5D, 3D, 1.5D);

    /** The front wall on the -x side of the doorway. */
    public static final AABB RIGHT_PIER =
            new AABB(-1.5D, 0D, 1.4375D, -0.5D, 3D, 1.5D);

    /** The lintel above the doorway. */
    public static final AABB LINTEL =
            new AABB(-0.5D, 2D, 1.4375D, 0.5D, 3D, 1.5D);

    /** The closed door panels, filling the doorway. */
    public static final AABB DOOR_PANELS =
            new AABB(-0.5D, 0D, 1.4375D, 0.5D, 2D, 1.5D);

    /** How far each panel slides: its own half of the width. */
    public static final double DOOR_TRAVEL =
            (DOOR_PANELS.maxX - DOOR_PANELS.minX) / 2D;

    /** The volume across the doorway, reaching into the cabin and out in front of it. */
    public static final AABB DOORWAY_SENSOR =
            new AABB(-0.5D, 0D, 1D, 0.5D, 2D, 2.25D);

    /** The space inside the walls, from floor to roof. */
    public static final AABB INNER = new AABB(-1.4375D, 0D, -1.4375D, 1.4375D,
            3D, 1.4375D);
}
