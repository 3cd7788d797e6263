package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.common.deck.VehiclePose;
import com.drarivel.v1.common.transit.TransitFrames;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Scans an escalator run from a controller block: finds both landings, checks each column
 * between them for a module, and returns either a validated assembly or the reason the run
 * is refused. Modules are matched by kind and facing, and the world is read only through a
 * {@link RunView}.
 */
public record EscalatorAssembly(
		BlockPos controller,
		Direction facing,              // up-direction, from the controller
		BlockPos lowerLanding,         // landing beside the controller, facing up the run
		BlockPos upperLanding,         // landing at the top, facing back down the run
		EscalatorModuleBlock.Kind kind,
		EscalatorPath path,
		List<BlockPos> modules          // one module per column, in run order
) {

	/** Vertical scan window per column, below and above the lower landing. */
	public static final int SCAN_BELOW = 8;
	public static final int SCAN_ABOVE = 40;

	/** How far below the belly line a module's top may sit and still be accepted. */
	public static final double MODULE_DROP = 8.0;

	/** Longest run, in columns, searched for the upper landing. */
	public static final int MAX_COLUMNS = 34;

	/**
	 * Tolerance for comparing belly heights with block-grid values, so a top exactly on the belly
	 * line is not refused by rounding error.
	 */
	static final double SLACK = 1e-09;

	// ---- The seam over the world ---------------------------------------------------

	/** What the scan needs from the world; {@link LevelView} reads a live level. */
	public interface RunView {
		@Nullable Piece piece(BlockPos pos);
		/** True if the position has an empty collision shape. */
		boolean clear(BlockPos pos);
	}

	public record Piece(EscalatorModuleBlock.Kind kind, Direction facing) {}

	// ---- Scan result ---------------------------------------------------------------

	public sealed interface Result permits Ready, Refused {}

	public record Ready(EscalatorAssembly assembly) implements Result {}

	/** Why a run was refused, the position and column concerned, and the path's own
	 *  reason for {@link Reason#PATH}. */
	public record Refused(Reason reason, @Nullable BlockPos at, int column, EscalatorPath.@Nullable Reason path) implements Result {
		Refused(Reason reason, @Nullable BlockPos at, int column) {
			this(reason, at, column, null);
		}
	}

	public enum Reason {
		NO_LOWER_LANDING,
		NO_UPPER_LANDING,
		/** A column has no module. */
		MISSING_MODULE,
		/** Modules of different kinds in one run. */
		MIXED_MODULES,
		/** A column holds more than one module, or a module sits outside the accepted
		 *  height range. */
		MODULE_POSITION,
		/** A block with collision stands in the run's clearance. */
		BLOCKED,
		PATH
	}

	// ---- The scan ------------------------------------------------------------------

	/** Scans from a controller block. */
	public static Result scan(RunView view, BlockPos controller, Direction facing) {
		var found = find(view, controller, facing);
		if (found.refused != null) return found.refused;

		BlockPos lower = found.lower, upper = found.upper;
		int columns = found.columns.size();
		EscalatorModuleBlock.Kind kind = null;
		List<BlockPos> modules = new ArrayList<>(columns);
		for (int c = 1; c <= columns; c++) {
			var column = found.columns.get(c - 1);
			BlockPos base = lower.relative(facing, c);
			if (column.isEmpty()) return new Refused(Reason.MISSING_MODULE, base, c);
			// The second entry is reported because, with the top-down scan, it is the lower of the
			// two topmost modules.
			if (column.size() > 1) return new Refused(Reason.MODULE_POSITION, column.get(1), c);
			BlockPos module = column.getFirst();
			var here = pieceKind(view, module);
			if (kind == null) kind = here;
			else if (here != kind) return new Refused(Reason.MIXED_MODULES, module, c);
			modules.add(module);
		}
		// Only reached when there are no columns at all (every column is checked for emptiness
		// above), which counts as a path that is too short.
		if (kind == null) return new Refused(Reason.PATH, upper, 0, EscalatorPath.Reason.TOO_SHORT);

		// The rise is measured between the landings' block positions, so equal heights give a rise
		// of zero.
		var solved = EscalatorPath.solve(kind.angle(), columns, upper.getY() - lower.getY());
		if (solved instanceof EscalatorPath.Refused why)
			return new Refused(Reason.PATH, upper, 0, why.reason());
		var path = ((EscalatorPath.Ready) solved).path();

		// A module's top must not rise above the belly line, nor sit more than
		// MODULE_DROP below it.
		int y0 = lower.getY() + 1;
		for (int c = 1; c <= columns; c++) {
			BlockPos module = modules.get(c - 1);
			// Column c spans path distance c-1 to c; the belly is measured from the lower
			// landing's top face, y0.
			double belly = y0 + path.bellyBottom(c - 1.0, c);
			double top = module.getY() + kind.height();
			// Example: with a belly of 5.0 and MODULE_DROP of 8, a module top anywhere from -3.0
			// to 5.0 above y0 is accepted.
			if (top > belly + SLACK || top < belly - MODULE_DROP - SLACK)
				return new Refused(Reason.MODULE_POSITION, module, c);
		}

		// The assembly is built before the clearance check because firstBlocked reads its path,
		// modules and landings.
		var assembly = new EscalatorAssembly(controller.immutable(), facing,
				lower, upper, kind, path, List.copyOf(modules));
		var blocked = assembly.firstBlocked(view);
		if (blocked != null) return new Refused(Reason.BLOCKED, blocked, 0);
		return new Ready(assembly);
	}

	// ---- The installer's view of a run ---------------------------------------------

	/** Plans filling a partial run with modules of the given kind: the empty columns'
	 *  positions at {@link #installY}, the number of columns already holding a module,
	 *  or the refusal that voids the plan. */
	public static InstallPlan installPlan(RunView view, BlockPos controller,
			Direction facing, EscalatorModuleBlock.Kind kind) {
		var found = find(view, controller, facing);
		if (found.refused != null)
			return new InstallPlan(List.of(), 0, found.refused);
		int columns = found.columns.size();

		// Every module already present must match the requested kind, since the plan fills the
		// remaining columns with that kind.
		for (int c = 1; c <= columns; c++)
			for (BlockPos module : found.columns.get(c - 1))
				if (pieceKind(view, module) != kind)
					return new InstallPlan(List.of(), 0, new Refused(Reason.MIXED_MODULES, module, c));

		var solved = EscalatorPath.solve(kind.angle(), columns,
				found.upper.getY() - found.lower.getY());
		if (solved instanceof EscalatorPath.Refused why)
			return new InstallPlan(List.of(), 0,
					new Refused(Reason.PATH, found.upper, 0, why.reason()));
		var path = ((EscalatorPath.Ready) solved).path();

		int y0 = found.lower.getY() + 1;
		List<BlockPos> places = new ArrayList<>();
		int present = 0;
		for (int c = 1; c <= columns; c++) {
			// Occupied columns are only counted here; their heights are not checked against the
			// belly the way scan checks them.
			if (!found.columns.get(c - 1).isEmpty()) present++;
			else places.add(found.lower.relative(facing, c)
					.atY(installY(path, kind, y0, c)));
		}
		return new InstallPlan(List.copyOf(places), present, null);
	}

	/** Block Y at which a module's top sits flush with the belly, floored to the grid. */
	public static int installY(EscalatorPath path, EscalatorModuleBlock.Kind kind,
			int y0, int column) {
		// SLACK keeps a value a hair under a whole block from flooring one block too low. Example:
		// with y0 = 65, a belly of 2.5 and a height of 0.5, the top of block 67 sits flush at
		// 67.5.
		return (int) Math.floor(y0 + path.bellyBottom(column - 1.0, column) - kind.height() + SLACK);
	}

	/** @param places empty-column positions in order, each already at {@link #installY}
	 *  @param present number of columns that already hold a module
	 *  @param refused the refusal, if any; then places is empty and present is zero */
	public record InstallPlan(List<BlockPos> places, int present, @Nullable Refused refused) {}

	private record Found(@Nullable BlockPos lower, @Nullable BlockPos upper,
			List<List<BlockPos>> columns, @Nullable Refused refused) {}

	/** Finds the lower landing beside the controller, then walks up the run collecting
	 *  each column's modules until a column holds the upper landing. */
	private static Found find(RunView view, BlockPos controller, Direction facing) {
		var left = facing.getCounterClockWise();
		BlockPos lower = null;
		// The lower landing may stand on either side of the controller; the left side is tried
		// first.
		for (BlockPos candidate : new BlockPos[] {
				controller.relative(left), controller.relative(left.getOpposite()) }) {
			var piece = view.piece(candidate);
			if (piece != null && piece.kind() == EscalatorModuleBlock.Kind.LANDING
					&& piece.facing() == facing) {
				lower = candidate.immutable();
				break;
			}
		}
		if (lower == null)
			return new Found(null, null, List.of(), new Refused(Reason.NO_LOWER_LANDING, controller.relative(left).immutable(), 0));

		List<List<BlockPos>> columns = new ArrayList<>();
		for (int c = 1; c <= MAX_COLUMNS; c++) {
			BlockPos base = lower.relative(facing, c);
			BlockPos upper = null;
			List<BlockPos> modules = new ArrayList<>();
			// Scans top-down from SCAN_ABOVE to SCAN_BELOW, so the first upper landing met is the
			// highest one in the column and modules are listed highest first.
			for (int y = lower.getY() + SCAN_ABOVE; y >= lower.getY() - SCAN_BELOW; y--) {
				BlockPos at = base.atY(y);
				var piece = view.piece(at);
				if (piece == null) continue;
				if (piece.kind() == EscalatorModuleBlock.Kind.LANDING) {
					// The upper landing faces back down the run; the topmost one found is used.
					if (piece.facing() == facing.getOpposite() && upper == null) upper = at.immutable();
				} else if (piece.facing() == facing) {
					modules.add(at.immutable());
				}
			}
			// The column holding the upper landing is not a module column, so the run ends at the
			// column before it; a landing in column 1 gives an empty column list.
			if (upper != null) return new Found(lower, upper, List.copyOf(columns), null);
			columns.add(List.copyOf(modules));
		}
		// Reached when no upper landing is found within MAX_COLUMNS; the position reported is the
		// last column searched.
		return new Found(lower, null, List.of(), new Refused(Reason.NO_UPPER_LANDING, lower.relative(facing, MAX_COLUMNS).immutable(), 0));
	}

	private static EscalatorModuleBlock.@Nullable Kind pieceKind(RunView view, BlockPos pos) {
		var piece = view.piece(pos);
		return piece == null ? null : piece.kind();
	}

	/** First position in the run's clearance volume that is not clear, or null. */
	@Nullable BlockPos firstBlocked(RunView view) {
		var left = facing.getCounterClockWise();
		int y0 = lowerLanding.getY() + 1;
		for (int c = 1; c <= path.columns(); c++) {
			BlockPos base = lowerLanding.relative(facing, c);
			BlockPos module = modules.get(c - 1);
			double belly = y0 + path.bellyBottom(c - 1.0, c);
			double lowLine = y0 + path.nosingLineY(c - 1.0);
			double highLine = y0 + path.nosingLineY(c);
			// The module column and the clearance above it…
			for (int y = (int) Math.floor(belly); y < Math.ceil(highLine + EscalatorPath.HEADROOM); y++) {
				BlockPos at = base.atY(y);
				if (at.equals(module)) continue;
				if (!view.clear(at)) return at.immutable();
			}
			// …both sides, from the lower slope line up to head clearance.
			for (var side : new Direction[] { left, left.getOpposite() })
				for (int y = (int) Math.floor(lowLine + SLACK); y < Math.ceil(highLine + EscalatorPath.BALUSTRADE_HEIGHT); y++) {
					BlockPos at = base.relative(side).atY(y);
					if (!view.clear(at)) return at.immutable();
				}
		}
		return null;
	}

	// ---- Frame + entry points --------------------------------------------------------

	/** Middle of the lower landing's edge facing up the run, on its top face. */
	public Vec3 combOrigin() {
		// Shifts half a block from the landing's centre toward the run, onto the edge that meets
		// the first module.
		return new Vec3(lowerLanding.getX() + 0.5 + facing.getStepX() * 0.5,
				lowerLanding.getY() + 1.0,
				lowerLanding.getZ() + 0.5 + facing.getStepZ() * 0.5);
	}

	/** The run's frame, placed at {@link #combOrigin} and turned to {@code facing}. */
	public VehiclePose frame() {
		return TransitFrames.frame(combOrigin(), facing);
	}

	/** World position halfway along the path's exit length. */
	public Vec3 beltPosition() {
		return frame().toWorld(path.point(path.exitLength() / 2.0));
	}

	/** Standing point on top of the lower landing. */
	public Vec3 lowerStandingPoint() {
		return Vec3.atBottomCenterOf(lowerLanding.above());
	}

	/** Each module's top height above the lower landing's top face. */
	public List<Double> moduleTops() {
		List<Double> tops = new ArrayList<>(modules.size());
		int y0 = lowerLanding.getY() + 1;
		for (BlockPos module : modules)
			tops.add(module.getY() + kind.height() - y0);
		return List.copyOf(tops);
	}

	/** The controller, both landings and all modules of this run. */
	public List<BlockPos> ownBlocks() {
		List<BlockPos> own = new ArrayList<>(modules.size() + 3);
		own.add(controller);
		own.add(lowerLanding);
		own.add(upperLanding);
		own.addAll(modules);
		return List.copyOf(own);
	}

	/** {@link RunView} over a live level. */
	public record LevelView(BlockGetter level) implements RunView {
		@Override
		public @Nullable Piece piece(BlockPos pos) {
			BlockState state = level.getBlockState(pos);
			// Any other block counts as no piece, so the scan skips it rather than refusing.
			if (!(state.getBlock() instanceof EscalatorModuleBlock block)) return null;
			return new Piece(block.kind(), state.getValue(EscalatorModuleBlock.FACING));
		}

		@Override
		public boolean clear(BlockPos pos) {
			// Clear means an empty collision shape; blocks without collision still count as clear.
			return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
		}
	}
}
