package com.drarivel.v1.common.transit.cargo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The cargo lift -- a square hatch in the floor with a controller pressed against
 * its rim. One pure scan, walked from the controller, resolves everything: the frame
 * square, the pit, the floor, the barriers, the call buttons.
 */
public record CargoLiftAssembly(
        BlockPos controller,
        Direction facing,
        int size,
        int minX,
        int minZ,
        int frameY,
        List<Integer> landings,
        List<Direction> accessSides,
        List<List<BlockPos>> barriers,
        List<List<BlockPos>> buttons) {

    /** Smallest interior side length accepted. */
    public static final int MIN_SIZE = 3;

    /** Largest interior side length accepted. */
    public static final int MAX_SIZE = 7;

    /** Most blocks of travel between the lowest and the highest landing. */
    public static final int MAX_TRAVEL = 24;

    /** Clear cells kept above the top landing. */
    public static final int HEADROOM = 3;

    /** How far above the floor a landing may be found. */
    public static final int LANDING_SCAN = 32;

    /** Overhang-check nudge: keeps the swept box off the shared faces between
     *  neighbouring cells. */
    public static final double OVERHANG_EPSILON = 1.0E-6;

    /** What the scan can see; {@link LevelView} backs the live world. */
    public interface PitView {
        /** Whether this cell holds a frame block. */
        boolean frame(BlockPos pos);

        /** Whether this cell has no collision. */
        boolean clear(BlockPos pos);

        /** Whether this cell's top face is sturdy enough to serve as the pit floor. */
        boolean floor(BlockPos pos);

        /** The facing of the landing barrier standing on this cell, or null if there is none. */
        @Nullable Direction barrier(BlockPos pos);

        /** Whether this cell holds a call button facing {@code outward}. */
        boolean callButton(BlockPos pos, Direction outward);

        /** The world-space collision boxes in a cell. Only the overhang check asks this. */
        default List<AABB> collision(BlockPos pos) {
            // This default approximates any solid cell as a full cube; LevelView replaces it with
            // the real shape.
            return clear(pos) ? List.of() : List.of(new AABB(pos));
        }
    }

    public sealed interface Result permits Ready, Refused {
    }

    public record Ready(CargoLiftAssembly assembly) implements Result {
    }

    /** Why the controller finds no assembly; {@code at} points at the offending cell. */
    public record Refused(Reason reason, @Nullable BlockPos at) implements Result {
    }

    public enum Reason {
        NOT_SQUARE,
        SIZE_OUT_OF_RANGE,
        FRAME_GAP,
        PIT_BLOCKED,
        NO_PIT_FLOOR,
        TOO_FEW_LANDINGS,
        TOO_TALL,
        BLOCKED,
        TWO_ACCESS_SIDES
    }

    public CargoLiftAssembly {
        // BlockPos may be mutable, so stored positions are copied to immutable ones to keep the
        // record stable.
        controller = controller.immutable();
        landings = List.copyOf(landings);
        accessSides = List.copyOf(accessSides);
        // This is a deep copy: each inner list becomes unmodifiable and holds immutable positions.
        barriers = copy(barriers);
        buttons = copy(buttons);
    }

    private static List<List<BlockPos>> copy(List<List<BlockPos>> lists) {
        List<List<BlockPos>> copied = new ArrayList<>(lists.size());
        for (List<BlockPos> list : lists) {
            copied.add(list.stream().map(BlockPos::immutable).toList());
        }
        return List.copyOf(copied);
    }

    // ------------------------------------------------------------------ the scan

    public static Result scan(PitView view, BlockPos controller, Direction facing) {
        BlockPos controllerPos = controller.immutable();
        BlockPos gap = controllerPos.relative(facing);
        if (!view.frame(gap)) {
            return new Refused(Reason.FRAME_GAP, gap);
        }

        // The controller sits outside the ring, the gap cell is the ring, so two steps in is the
        // first interior cell on the near row.
        BlockPos nearCell = controllerPos.relative(facing, 2);
        Direction left = facing.getCounterClockWise();

        // Walking forward from the first interior cell lands on the far ring, so the distance
        // equals the interior length.
        int forward = walk(view, nearCell, facing);
        // The side walks hit the side ring one step past the last interior cell, so subtracting 1
        // leaves the interior cells beyond the near cell. -1 here means the near cell touches that
        // ring; below -1 means no frame was found.
        int leftStretch = walk(view, nearCell, left) - 1;
        int rightStretch = walk(view, nearCell, left.getOpposite()) - 1;
        if (forward < 0 || leftStretch < -1 || rightStretch < -1) {
            BlockPos farEnd = forward < 0
                    ? nearCell.relative(facing, 8)
                    : leftStretch < -1 ? nearCell.relative(left, 8) : nearCell.relative(left.getOpposite(), 8);
            return new Refused(Reason.SIZE_OUT_OF_RANGE, farEnd);
        }

        // Example: a 5-wide interior with the near cell in the middle walks 3 to each side, giving
        // stretches 2 and 2 and width 2 + 2 + 1 = 5.
        int width = leftStretch + rightStretch + 1;
        // A forward distance of 0 means the near cell itself is frame, so there is no interior.
        if (forward == 0) {
            return new Refused(Reason.SIZE_OUT_OF_RANGE, nearCell);
        }
        if (forward != width) {
            return new Refused(Reason.NOT_SQUARE, nearCell);
        }
        int size = forward;
        if (size < MIN_SIZE || size > MAX_SIZE) {
            return new Refused(Reason.SIZE_OUT_OF_RANGE, nearCell);
        }

        BlockPos nearLeft = nearCell.relative(left, leftStretch);
        BlockPos farRight = nearCell.relative(facing, size - 1).relative(left.getOpposite(), rightStretch);
        // Taking the minimum of two opposite corners makes minX and minZ correct whichever way the
        // controller faces.
        int minX = Math.min(nearLeft.getX(), farRight.getX());
        int minZ = Math.min(nearLeft.getZ(), farRight.getZ());
        int frameY = controllerPos.getY();

        // - the whole ring around the interior must be frame
        for (int x = minX - 1; x <= minX + size; x++) {
            for (int z = minZ - 1; z <= minZ + size; z++) {
                // Only ring cells are tested, corners included; interior cells are skipped here.
                boolean onRing = x == minX - 1 || x == minX + size || z == minZ - 1 || z == minZ + size;
                if (onRing && !view.frame(new BlockPos(x, frameY, z))) {
                    return new Refused(Reason.FRAME_GAP, new BlockPos(x, frameY, z));
                }
            }
        }

        // - the pit level itself clear, and a sturdy base under all of it
        for (int x = minX; x < minX + size; x++) {
            for (int z = minZ; z < minZ + size; z++) {
                if (!view.clear(new BlockPos(x, frameY, z))) {
                    return new Refused(Reason.PIT_BLOCKED, new BlockPos(x, frameY, z));
                }
            }
        }
        for (int x = minX; x < minX + size; x++) {
            for (int z = minZ; z < minZ + size; z++) {
                if (!view.floor(new BlockPos(x, frameY - 1, z))) {
                    return new Refused(Reason.NO_PIT_FLOOR, new BlockPos(x, frameY - 1, z));
                }
            }
        }

        // - the shaft: every level with barriers on exactly one side is a landing
        List<Integer> landings = new ArrayList<>();
        List<Direction> accessSides = new ArrayList<>();
        List<List<BlockPos>> barriers = new ArrayList<>();
        for (int dy = 1; dy <= LANDING_SCAN; dy++) {
            int level = frameY + dy;
            Direction side = null; // the access side of this level
            List<BlockPos> ring = new ArrayList<>();
            for (Direction out : Direction.Plane.HORIZONTAL) {
                List<BlockPos> found = new ArrayList<>();
                for (BlockPos cell : outline(minX, minZ, size, level, out, 1)) {
                    // A barrier counts only when it faces back toward the interior, i.e. opposite
                    // to the side it stands on.
                    if (view.barrier(cell) == out.getOpposite()) {
                        found.add(cell);
                    }
                }
                if (found.isEmpty()) {
                    continue;
                }
                // A second side with barriers on the same level refuses the whole assembly rather
                // than choosing between the two.
                if (side != null) {
                    return new Refused(Reason.TWO_ACCESS_SIDES, found.getFirst());
                }
                side = out;
                ring = found;
            }
            // The ground floor keeps a landing even with no barrier standing on it; its
            // access side is filled in below, once one is known.
            if (side != null || dy <= 1) {
                // Travel is measured from the ground landing at frameY + 1, so dy - 1 is the
                // height above it.
                if (dy - 1 > MAX_TRAVEL) {
                    return new Refused(Reason.TOO_TALL, ring.getFirst());
                }
                landings.add(level);
                accessSides.add(side);
                barriers.add(ring);
            }
        }
        if (landings.size() < 2) {
            return new Refused(Reason.TOO_FEW_LANDINGS, new BlockPos(minX, frameY + 1, minZ));
        }
        // Reaching here guarantees at least two landings, so index 1 exists. The ground landing
        // borrows the next landing's side, but its barrier list stays empty.
        if (accessSides.getFirst() == null) {
            accessSides.set(0, accessSides.get(1));
        }

        // - headroom above the top: nothing may cap the shaft a cage can sit in
        int roof = landings.getLast() + HEADROOM;
        // Every level from the ground landing up to HEADROOM above the top landing, inclusive,
        // must be clear across the whole interior, landing levels included.
        for (int level = frameY + 1; level <= roof; level++) {
            for (int x = minX; x < minX + size; x++) {
                for (int z = minZ; z < minZ + size; z++) {
                    if (!view.clear(new BlockPos(x, level, z))) {
                        return new Refused(Reason.BLOCKED, new BlockPos(x, level, z));
                    }
                }
            }
        }

        // - call buttons: the row two cells out on each landing's access side, two cells high
        List<List<BlockPos>> buttons = new ArrayList<>();
        for (int i = 0; i < landings.size(); i++) {
            Direction out = accessSides.get(i);
            List<BlockPos> found = new ArrayList<>();
            // Buttons are sought at the landing level and one above it, in the widened row two
            // cells out.
            for (int dy = 0; dy <= 1; dy++) {
                for (BlockPos cell : outline(minX, minZ, size, landings.get(i) + dy, out, 2)) {
                    if (view.callButton(cell, out)) {
                        found.add(cell);
                    }
                }
            }
            buttons.add(found);
        }

        // Landings, access sides, barriers and buttons are parallel lists: index i belongs to
        // landing i + 1.
        return new Ready(new CargoLiftAssembly(
                controllerPos, facing, size, minX, minZ, frameY,
                landings, accessSides, barriers, buttons));
    }

    private static int walk(PitView view, BlockPos start, Direction direction) {
        // Returns the distance in steps to the first frame cell, 0 meaning start itself is frame,
        // or -1 when none lies within 8 steps.
        for (int i = 0; i <= 8; i++) { // one past the longest line MAX_SIZE can produce
            if (view.frame(start.relative(direction, i))) {
                return i;
            }
        }
        return -1;
    }

    /** The row of cells {@code distance} out from the interior on {@code side}; each step
     * of distance beyond 1 widens the row by one cell at either end. */
    static List<BlockPos> outline(int minX, int minZ, int size, int y, Direction side, int distance) {
        // The initial capacity fits a distance-2 row exactly; a distance-1 row uses only size of
        // it.
        List<BlockPos> cells = new ArrayList<>(size + 2);
        // Example: size 3 at distance 2 gives reach 1, so i runs from -1 to 3 and yields 5 cells,
        // covering the two diagonal corners.
        int reach = distance - 1;
        for (int i = -reach; i < size + reach; i++) {
            int x;
            int z;
            switch (side) {
                case NORTH -> {
                    x = minX + i;
                    z = minZ - distance;
                }
                case SOUTH -> {
                    x = minX + i;
                    z = minZ + size - 1 + distance;
                }
                case WEST -> {
                    x = minX - distance;
                    z = minZ + i;
                }
                // EAST is the only horizontal direction left here; vertical sides are never passed
                // in.
                default -> {
                    x = minX + size - 1 + distance;
                    z = minZ + i;
                }
            }
            cells.add(new BlockPos(x, y, z));
        }
        return cells;
    }

    // ---------------------------------------------------------------- geometry

    public int floors() {
        return landings.size();
    }

    public int landingY(int landing) {
        // Landing numbers are 1-based; any out-of-range number clamps to the bottom or top landing
        // instead of throwing.
        return landings.get(Math.clamp(landing, 1, landings.size()) - 1);
    }

    /** Inverse of {@link #landingY}: 1-based landing at exactly {@code y}, else 0. */
    public int landingAt(int y) {
        int index = landings.indexOf(y);
        return index < 0 ? 0 : index + 1;
    }

    public Direction accessSide(int landing) {
        // Clamped like landingY, so the returned side always belongs to an existing landing.
        return accessSides.get(Math.clamp(landing, 1, landings.size()) - 1);
    }

    /** The centre of the platform at a landing, at that landing's height. */
    public Vec3 platformOrigin(int landing) {
        // Example: minX 10 with size 3 puts the centre at x 11.5.
        return new Vec3(minX + size / 2.0, landingY(landing), minZ + size / 2.0);
    }

    /** A spot to stand on at a landing: the middle of the row two cells out on its
     * access side. */
    public Vec3 standingPoint(int landing) {
        Direction side = accessSide(landing);
        List<BlockPos> strip = outline(minX, minZ, size, landingY(landing), side, 2);
        // Index size / 2 of a size + 2 row is the cell just past the middle for odd sizes.
        // Example: size 3 picks index 1 of 5, one left of centre.
        BlockPos middle = strip.get(strip.size() / 2);
        return new Vec3(middle.getX() + 0.5, middle.getY(), middle.getZ() + 0.5);
    }

    /** 1-based landing whose barrier ring holds {@code pos}, or 0 if none does. */
    public int landingOfBarrier(BlockPos pos) {
        for (int i = 0; i < barriers.size(); i++) {
            if (barriers.get(i).contains(pos)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** 1-based landing whose button ring holds {@code pos}, or 0 if none does. */
    public int landingOfButton(BlockPos pos) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).contains(pos)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The interior from just above the pit floor up through the headroom above the top
     * landing. */
    public AABB shaftBox() {
        return new AABB(minX, frameY + 1, minZ, minX + size, landings.getLast() + HEADROOM + 1, minZ + size);
    }

    /**
     * First cell outside the interior whose collision an overhanging part of the cage
     * would sweep into between two cage heights, or {@code null} when the move is clear.
     */
    public static @Nullable BlockPos overhangBlocked(
            PitView view, AABB outline, int interiorMinX, int interiorMinZ, int size, double fromY, double toY) {
        // A cage outline kept at least 1/16 block inside the interior never reaches outside it, so
        // the scan is skipped.
        double safe = 1.0 / 16.0;
        if (outline.minX >= interiorMinX + safe
                && outline.maxX <= interiorMinX + size - safe
                && outline.minZ >= interiorMinZ + safe
                && outline.maxZ <= interiorMinZ + size - safe) {
            return null;
        }
        double dy = toY - fromY;
        // A negative dy stretches the box downward and a positive one upward, so it covers the
        // whole path of the move.
        double lowY = outline.minY + Math.min(0.0, dy) + OVERHANG_EPSILON;
        double highY = outline.maxY + Math.max(0.0, dy) - OVERHANG_EPSILON;
        // A zero-height or inverted sweep has nothing to hit, so it is treated as clear.
        if (!(highY > lowY)) {
            return null;
        }
        // Shrinking every face by the epsilon stops a box that merely touches a neighbour's face
        // from counting as a hit.
        AABB swept = new AABB(
                outline.minX + OVERHANG_EPSILON, lowY, outline.minZ + OVERHANG_EPSILON,
                outline.maxX - OVERHANG_EPSILON, highY, outline.maxZ - OVERHANG_EPSILON);
        // Also check the layer below the swept range, whose collision may reach above
        // its own cell.
        for (int y = (int) Math.floor(lowY) - 1; y <= (int) Math.floor(highY); y++) {
            for (int x = (int) Math.floor(swept.minX); x <= (int) Math.floor(swept.maxX); x++) {
                for (int z = (int) Math.floor(swept.minZ); z <= (int) Math.floor(swept.maxZ); z++) {
                    // Interior cells are skipped; the cage is allowed to occupy them, and the
                    // headroom check already covers them.
                    boolean inside = x >= interiorMinX && x < interiorMinX + size
                            && z >= interiorMinZ && z < interiorMinZ + size;
                    if (inside) {
                        continue;
                    }
                    BlockPos cell = new BlockPos(x, y, z);
                    for (AABB box : view.collision(cell)) {
                        if (box.intersects(swept)) {
                            return cell;
                        }
                    }
                }
            }
        }
        return null;
    }

    // =================================================================== live view

    /** The live world seen through a block getter. */
    public record LevelView(BlockGetter level) implements PitView {
        @Override
        public boolean frame(BlockPos pos) {
            // Frame is decided by block class alone, so any state of CargoLiftFrameBlock counts.
            return level.getBlockState(pos).getBlock() instanceof CargoLiftFrameBlock;
        }

        @Override
        public boolean clear(BlockPos pos) {
            return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }

        @Override
        public boolean floor(BlockPos pos) {
            return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
        }

        @Override
        public @Nullable Direction barrier(BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            return state.getBlock() instanceof CargoLandingBarrierBlock
                    ? state.getValue(CargoLandingBarrierBlock.FACING) : null;
        }

        @Override
        public boolean callButton(BlockPos pos, Direction outward) {
            BlockState state = level.getBlockState(pos);
            return state.getBlock() instanceof CargoCallButtonBlock
                    && state.getValue(CargoCallButtonBlock.FACING) == outward;
        }

        @Override
        public List<AABB> collision(BlockPos pos) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                return List.of();
            }
            List<AABB> boxes = new ArrayList<>();
            for (AABB box : shape.toAabbs()) {
                // Collision shapes are in block-local coordinates; moving them by pos gives the
                // world-space boxes the overhang check compares against.
                boxes.add(box.move(pos));
            }
            return boxes;
        }
    }
}
