/*
 * Checks whether blocks form a valid elevator shaft and, if they do, records its geometry. scan
 * reads through a ShaftView in a fixed order: the rail column above the controller, then landing
 * doors on the wall four blocks out, their count and spacing, rail length, the cabin volume, and
 * finally call buttons. The first failure returns Refused with a reason and the offending
 * position. Floors are numbered from 1 upward from the lowest landing, and the accessor methods
 * turn them into world positions. LevelView answers ShaftView queries from a BlockGetter.
 */
package com.drarivel.v1.common.transit.elevator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public record ElevatorShaft(
        BlockPos controller,
        Direction facing,
        int railTop,
        List<Integer> landings,
        List<List<BlockPos>> buttons) {

    public static final int MAX_HEIGHT = 128;

    public static final int MIN_HEIGHT = 4;

    public static final int MAX_LANDINGS = 32;

    public static final int MIN_SPACING = 4;

    public static final int HEADROOM = 3;

    public interface ShaftView {
        @Nullable
        Direction rail(BlockPos pos);

        boolean landingDoorLower(BlockPos pos, Direction facing);

        boolean callButton(BlockPos pos, Direction facing);

        boolean clear(BlockPos pos);
    }


    public sealed interface Result permits Ready, Refused {}

    public record Ready(ElevatorShaft shaft) implements Result {}

    public record Refused(Reason reason, @Nullable BlockPos at) implements Result {}

    public enum Reason {
        NO_RAIL,
        RAIL_FACING,
        TOO_TALL,
        TOO_FEW_LANDINGS,
        TOO_MANY_LANDINGS,
        LANDINGS_TOO_CLOSE,
        RAIL_TOO_SHORT,
        BLOCKED
    }

    /**
     * Copies landings and button lists into unmodifiable lists and makes every position immutable,
     * so later changes to the caller's lists or mutable positions cannot alter the shaft.
     */
    public ElevatorShaft {
        landings = List.copyOf(landings);
        List<List<BlockPos>> grid = new ArrayList<>();
        for (List<BlockPos> row : buttons) {
            grid.add(row.stream().map(BlockPos::immutable).toList());
        }
        buttons = List.copyOf(grid);
        controller = controller.immutable();
    }

    public static Result scan(ShaftView view, BlockPos controller, Direction facing) {
        BlockPos origin = controller.immutable();

        Direction first = view.rail(origin.above());
        if (first == null) return new Refused(Reason.NO_RAIL, origin.above());

        int height = 0;
        // height counts consecutive rails straight above the controller and stops at the first
        // non-rail. Every rail must face the given direction. The 129th rail triggers TOO_TALL at
        // that rail's position.
        while (true) {
            BlockPos pos = origin.above(height + 1);
            Direction rail = view.rail(pos);
            if (rail == null) break;
            if (rail != facing) return new Refused(Reason.RAIL_FACING, pos);
            if (++height > MAX_HEIGHT) return new Refused(Reason.TOO_TALL, pos);
        }

        // railTop is the Y of the highest rail; for example, a controller at y=64 with 10 rails
        // gives 74.
        int railTop = origin.getY() + height;
        if (height < MIN_HEIGHT) return new Refused(Reason.RAIL_TOO_SHORT, origin.above(height + 1));

        BlockPos wall = origin.relative(facing, 2 + 2);
        List<Integer> landings = new ArrayList<>();
        // Scans from the controller's Y up to HEADROOM above railTop, so landings are collected in
        // ascending Y order.
        for (int dy = 0; dy <= height + HEADROOM; dy++) {
            BlockPos door = wall.above(dy);
            if (view.landingDoorLower(door, facing)) landings.add(door.getY());
        }
        if (landings.size() < 2) {
            // Reports the wall at the controller's height when no door was found, or the single
            // door found otherwise.
            return new Refused(Reason.TOO_FEW_LANDINGS, landings.isEmpty()
                    ? wall : wall.atY(landings.getFirst()));
        }
        if (landings.size() > MAX_LANDINGS) {
            // Points at the first door past the limit, which is the 33rd.
            return new Refused(Reason.TOO_MANY_LANDINGS, wall.atY(landings.get(MAX_LANDINGS)));
        }
        for (int i = 1; i < landings.size(); i++) {
            // Adjacent landings must be at least MIN_SPACING apart; for example, landings at 64
            // and 67 are refused at 67.
            if (landings.get(i) - landings.get(i - 1) < MIN_SPACING) {
                return new Refused(Reason.LANDINGS_TOO_CLOSE, wall.atY(landings.get(i)));
            }
        }

        int bottom = landings.getFirst(), top = landings.getLast();
        // For example, a top landing at 80 needs railTop of at least 83. Doors found above railTop
        // during the door scan are refused here.
        int needed = top + HEADROOM;
        if (needed > railTop) {
            return new Refused(Reason.RAIL_TOO_SHORT, origin.atY(railTop + 1));
        }
        // The cabin volume spans three cells along the facing and one cell to each side.
        Direction left = facing.getCounterClockWise();
        // Covers from one below the bottom landing through HEADROOM above the top landing, in a
        // 3×3 column centred on centre(). Here HEADROOM also serves as the depth along facing. The
        // first cell with any collision shape refuses the shaft.
        for (int y = bottom - 1; y <= top + HEADROOM; y++) {
            for (int along = 1; along <= HEADROOM; along++) {
                for (int side = -1; side <= 1; side++) {
                    BlockPos cell = origin.relative(facing, along).relative(left, side).atY(y);
                    if (!view.clear(cell)) return new Refused(Reason.BLOCKED, cell);
                }
            }
        }

        // For each landing, checks both sides of the door, one block further along facing, at the
        // landing's Y and one above. That is up to four buttons per landing, and a list may be
        // empty. buttons stays index-aligned with landings.
        List<List<BlockPos>> buttons = new ArrayList<>();
        for (int y : landings) {
            List<BlockPos> pair = new ArrayList<>();
            for (int side : new int[]{1, -1}) {
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos cell = wall.relative(left, side).relative(facing).atY(y + dy);
                    if (view.callButton(cell, facing)) pair.add(cell);
                }
            }
            buttons.add(pair);
        }

        return new Ready(new ElevatorShaft(origin, facing, railTop, landings, buttons));
    }


    public int floors() {
        return landings.size();
    }

    public int landingY(int floor) {
        // Floors outside 1..floors() clamp to the bottom or top landing.
        return landings.get(Math.clamp(floor, 1, landings.size()) - 1);
    }

    public int floorAt(int y) {
        // Returns 0 unless y exactly equals a landing Y.
        int index = landings.indexOf(y);
        return index < 0 ? 0 : index + 1;
    }

    public BlockPos centre() {
        // Two blocks along facing is the middle of the cleared 3×3 cabin column.
        return controller.relative(facing, 2);
    }

    public Vec3 cabinOrigin(int floor) {
        BlockPos centre = centre();
        return new Vec3(centre.getX() + 0.5, landingY(floor), centre.getZ() + 0.5);
    }

    public BlockPos landingDoor(int floor) {
        return controller.relative(facing, 2 + 2).atY(landingY(floor));
    }

    public Vec3 standingPoint(int floor) {
        // Five blocks out, one past the landing door, centred on the block at landing height.
        BlockPos stand = controller.relative(facing, 2 + 3).atY(landingY(floor));
        return new Vec3(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
    }

    /**
     * Matches the volume checked in scan. The min/max calls cope with facings that point toward
     * negative coordinates, and the +1s make the box include the far blocks whole.
     */
    public AABB shaftBox() {
        Direction left = facing.getCounterClockWise();
        BlockPos a = controller.relative(facing, 1).relative(left, -1)
                .atY(landings.getFirst() - 1);
        BlockPos b = controller.relative(facing, 3).relative(left, 1)
                .atY(landings.getLast() + HEADROOM);
        return new AABB(Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, b.getY() + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    public record LevelView(BlockGetter level) implements ShaftView {

        /**
         * Returns null for any non-rail block, which ends the rail walk in scan.
         */
        public @Nullable Direction rail(BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            return state.getBlock() instanceof MaglevRailBlock
                    ? state.getValue(MaglevRailBlock.FACING) : null;
        }

        public boolean landingDoorLower(BlockPos pos, Direction facing) {
            return ElevatorLandingDoorBlock.isLowerFacing(level.getBlockState(pos), facing);
        }

        public boolean callButton(BlockPos pos, Direction facing) {
            BlockState state = level.getBlockState(pos);
            return state.getBlock() instanceof ElevatorCallButtonBlock
                    && state.getValue(ElevatorCallButtonBlock.FACING) == facing;
        }

        /**
         * A cell counts as clear when its block has an empty collision shape, so non-colliding
         * blocks do not block the shaft.
         */
        public boolean clear(BlockPos pos) {
            return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }
    }
}
