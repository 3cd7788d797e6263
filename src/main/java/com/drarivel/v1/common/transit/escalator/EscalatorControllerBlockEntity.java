package com.drarivel.v1.common.transit.escalator;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.component.CherryDefenseAndTransitComponents;
import com.drarivel.v1.common.component.EscalatorConfigComponent;
import com.drarivel.v1.common.transit.TransitBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Controller of one escalator: holds its config and assembly, scans the run,
 * reads redstone power and keeps its {@link EscalatorBeltEntity} alive and driven.
 */
public class EscalatorControllerBlockEntity extends BlockEntity {

	/** Re-scan the run this often while it is running. */
	public static final int SCAN_INTERVAL = 40;

	/** Re-scan this often while the run is not running. */
	public static final int REFUSED_SCAN_INTERVAL = 5;

	/** Ticks a missing belt may stay missing before it is respawned. */
	public static final int RESPAWN_AFTER_TICKS = 40;

	/** Re-read power this often. */
	public static final int POWER_INTERVAL = 4;

	private static final String TAG_BELT = "belt";
	private static final String TAG_CONFIG = "escalator_config";

	/** The belt entity's UUID. */
	private @Nullable UUID belt;
	private EscalatorConfigComponent config = EscalatorConfigComponent.DEFAULT;
	private @Nullable EscalatorAssembly assembly;
	private EscalatorAssembly.@Nullable Refused refused;
	private boolean powered;
	private long lastScan = Long.MIN_VALUE;
	private long lastPower = Long.MIN_VALUE;
	private int beltMissingTicks;

	public EscalatorControllerBlockEntity(final BlockPos pos, final BlockState state) {
		super(TransitBlockEntities.ESCALATOR_CONTROLLER, pos, state);
	}

	public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
								  final EscalatorControllerBlockEntity controller) {
		if (level instanceof ServerLevel server) {
			controller.tick(server);
		}
	}

	private void tick(final ServerLevel level) {
		final long now = level.getGameTime();
		// A run that is not running is re-scanned every 5 ticks instead of every 40, so a repaired
		// run restarts quickly.
		final int scanEvery = this.running() ? SCAN_INTERVAL : REFUSED_SCAN_INTERVAL;
		// Long.MIN_VALUE marks a scan that was forced or never done; comparing it with subtraction
		// would overflow, so it is checked first.
		if (this.lastScan == Long.MIN_VALUE || now - this.lastScan >= scanEvery) {
			this.lastScan = now;
			this.rescan(level);
		}
		if (this.lastPower == Long.MIN_VALUE || now - this.lastPower >= POWER_INTERVAL) {
			this.lastPower = now;
			this.readPower(level);
		}
		// keepBelt runs after rescan, which may have discarded a belt that no longer fits, so a
		// replacement is placed in the same tick.
		this.keepBelt(level);

		final EscalatorBeltEntity belt = this.beltEntity(level);
		if (belt != null) {
			// The belt is driven every tick, with a speed of 0 when the run is not running, so a
			// refused run stops the belt instead of leaving it moving.
			belt.drive(this.worldPosition, this.effectiveDirection(),
				this.running() && belt.fits(this.assembly) ? this.config.speedPerTick() : 0.0);
		}
	}

	/** Re-scan the run; on change, re-index its blocks and check the belt still fits. */
	void rescan(final ServerLevel level) {
		final Direction facing = this.getBlockState().getValue(EscalatorControllerBlock.FACING);
		final EscalatorAssembly.Result result
			= EscalatorAssembly.scan(new EscalatorAssembly.LevelView(level), this.worldPosition, facing);
		if (result instanceof EscalatorAssembly.Ready ready) {
			final EscalatorAssembly found = ready.assembly();
			// The run is re-indexed and the config saved only when the assembly actually changed.
			if (!found.equals(this.assembly)) {
				this.assembly = found;
				EscalatorRuns.index(level, this.worldPosition, found.ownBlocks());
				// The saved direction always follows the controller's facing.
				if (this.config.direction() != facing) {
					this.config = this.config.withDirection(facing);
				}
				this.setChanged();
			}
			this.refused = null;
			// A belt that no longer fits the run is stopped while it carries
			// riders, and discarded once empty; keepBelt places the new one.
			final EscalatorBeltEntity current = this.beltEntity(level);
			if (current != null && !current.fits(found)) {
				if (current.hasRiders()) {
					// A stopped belt that no longer fits is checked again at every scan until its
					// riders have left.
					current.drive(this.worldPosition, this.effectiveDirection(), 0.0);
				} else {
					CherryMod.LOGGER.info(
						"Cherry transit: escalator belt {} no longer fits control panel {}'s run {}; placing a new one",
						current.getUUID(), this.worldPosition, found.path().spec());
					current.discard();
					this.belt = null;
					this.beltMissingTicks = 0;
					this.setChanged();
				}
			} else if (current != null) {
				current.refreshModules(found);
			}
		} else if (result instanceof EscalatorAssembly.Refused why) {
			this.refused = why;
			// Keep the last good assembly's blocks indexed.
			if (this.assembly != null) {
				EscalatorRuns.index(level, this.worldPosition, this.assembly.ownBlocks());
			}
		}
	}

	/** Powered when the controller or either landing receives a redstone signal. */
	private void readPower(final ServerLevel level) {
		boolean signal = level.hasNeighborSignal(this.worldPosition);
		final EscalatorAssembly current = this.assembly;
		// The landings are only checked when an assembly exists and the controller itself has no
		// signal.
		if (!signal && current != null) {
			signal = level.hasNeighborSignal(current.lowerLanding())
				|| level.hasNeighborSignal(current.upperLanding());
		}
		this.powered = signal;
	}

	/**
	 * An assembled escalator always has its belt: one is spawned when none was
	 * ever placed, and a lost one is respawned under its old UUID after
	 * {@link #RESPAWN_AFTER_TICKS} ticks missing while its chunk's entities
	 * are loaded and ticking.
	 */
	private void keepBelt(final ServerLevel level) {
		final EscalatorAssembly current = this.assembly;
		// The missing counter resets whenever the belt is present, so respawning needs
		// RESPAWN_AFTER_TICKS ticks in a row with it missing.
		if (current == null || this.beltEntity(level) != null) {
			this.beltMissingTicks = 0;
			return;
		}
		if (this.belt == null) {
			// A first belt is never spawned for a refused run, and spawning is retried each tick
			// until it succeeds.
			if (this.refused == null) {
				final EscalatorBeltEntity placed
					= EscalatorBeltEntity.spawn(level, this.worldPosition, current, null);
				if (placed != null) {
					this.belt = placed.getUUID();
					this.setChanged();
				}
			}
			return;
		}
		if (!level.areEntitiesActuallyLoadedAndTicking(
			ChunkPos.containing(BlockPos.containing(current.beltPosition())))) {
			// The belt may simply not be loaded yet.
			this.beltMissingTicks = 0;
			return;
		}
		// Only ticks where the belt's chunk is loaded and ticking count towards a respawn.
		if (++this.beltMissingTicks < RESPAWN_AFTER_TICKS) {
			return;
		}
		this.beltMissingTicks = 0;
		// Reusing the saved UUID lets a respawned belt keep its identity for anything that refers
		// to it.
		final EscalatorBeltEntity back = EscalatorBeltEntity.spawn(level, this.worldPosition, current, this.belt);
		if (back != null) {
			CherryMod.LOGGER.info("Cherry transit: respawned escalator belt {} for control panel {}",
				this.belt, this.worldPosition);
		}
	}

	/** Running when assembled and not refused. */
	public boolean running() {
		return this.assembly != null && this.refused == null;
	}

	public int effectiveDirection() {
		return EscalatorRatchet.effectiveDirection(this.config.isReversed(), this.powered);
	}

	/** Flips the reversed setting and reports it to the player. */
	public void toggleReversed(final Player player) {
		this.config = this.config.withReversed(!this.config.isReversed());
		this.setChanged();
		player.sendOverlayMessage(this.config.isReversed()
			? Component.translatable("message.cherry.escalator.reversed")
			: Component.translatable("message.cherry.escalator.forward"));
		if (this.level != null) {
			this.level.playSound(null, this.worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
				0.5F, this.config.isReversed() ? 0.6F : 0.7F);
		}
	}

	/**
	 * Places the held module block at every position the install plan asks
	 * for, consuming one item per placed block, and reports how many were
	 * placed and how many are still missing.
	 */
	public void install(final Player player, final ItemStack stack,
						final EscalatorModuleBlock module) {
		if (!(this.level instanceof ServerLevel server)) {
			return;
		}
		final Direction facing = this.getBlockState().getValue(EscalatorControllerBlock.FACING);
		final EscalatorAssembly.InstallPlan plan
			= EscalatorAssembly.installPlan(new EscalatorAssembly.LevelView(server),
				this.worldPosition, facing, module.kind());
		if (plan.refused() != null) {
			player.sendOverlayMessage(refusal(plan.refused(), this.worldPosition));
			return;
		}
		int placed = 0;
		final BlockState state = module.defaultBlockState().setValue(EscalatorModuleBlock.FACING, facing);
		for (final BlockPos pos : plan.places()) {
			// Players with infinite materials keep placing even once the stack is empty.
			if (stack.isEmpty() && !player.hasInfiniteMaterials()) {
				break;
			}
			// A position that is occupied, not permitted or fails to set is skipped and counted as
			// still missing.
			if (server.getBlockState(pos).canBeReplaced() && server.mayInteract(player, pos)
				&& server.setBlock(pos, state, Block.UPDATE_ALL)) {
				++placed;
				stack.consume(1, player);
			}
		}
		if (placed > 0) {
			server.playSound(null, this.worldPosition, state.getSoundType().getPlaceSound(),
				SoundSource.BLOCKS, 1.0F, 0.8F);
		}
		// The run is re-scanned after any install attempt so the new modules take effect on the
		// next tick.
		this.requestRescan();
		player.sendOverlayMessage(Component.translatable(
			"message.cherry.escalator.modules_installed", placed,
			plan.places().size() - placed));
	}

	/** Makes the next tick re-scan the run. */
	public void requestRescan() {
		this.lastScan = Long.MIN_VALUE;
	}

	/** Makes the next tick re-read power. */
	public void powerChanged() {
		this.lastPower = Long.MIN_VALUE;
	}

	/**
	 * Drops the run's index and orphans the managed belt entity.
	 */
	@Override
	public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
		super.preRemoveSideEffects(pos, state);
		if (this.level instanceof ServerLevel server) {
			EscalatorRuns.forget(server, this.worldPosition);
			final EscalatorBeltEntity belt = this.beltEntity(server);
			if (belt != null) {
				belt.orphan();
			}
		}
		// The UUID is cleared even on the client or with no belt found, so the removed controller
		// keeps no reference to a belt.
		this.belt = null;
	}

	/** Looks up the managed belt entity by its saved UUID; null if absent or removed. */
	public @Nullable EscalatorBeltEntity beltEntity(final ServerLevel level) {
		if (this.belt == null) {
			return null;
		}
		return level.getEntity(this.belt) instanceof EscalatorBeltEntity belt && !belt.isRemoved()
			? belt : null;
	}

	public @Nullable UUID beltUuid() {
		return this.belt;
	}

	public @Nullable EscalatorAssembly assembly() {
		return this.assembly;
	}

	public EscalatorAssembly.@Nullable Refused refused() {
		return this.refused;
	}

	public EscalatorConfigComponent config() {
		return this.config;
	}

	public boolean powered() {
		return this.powered;
	}

	/** What this run is, or why it is not running. */
	public Component status() {
		final EscalatorAssembly current = this.assembly;
		if (current == null || this.refused != null) {
			// A controller that was never assembled is reported as having no lower landing.
			return refusal(this.refused != null ? this.refused
				: new EscalatorAssembly.Refused(EscalatorAssembly.Reason.NO_LOWER_LANDING, null, 0, null),
				this.worldPosition);
		}
		final EscalatorPath path = current.path();
		return this.effectiveDirection() > 0
			? Component.translatable("message.cherry.escalator.ready_up",
			path.angle(), path.columns(), path.rise())
			: Component.translatable("message.cherry.escalator.ready_down",
			path.angle(), path.columns(), path.rise());
	}

	/**
	 * The message for a refusal, located at the refused position or else at
	 * the controller.
	 */
	static Component refusal(final EscalatorAssembly.Refused why, final BlockPos controller) {
		final String at = (why.at() != null ? why.at() : controller).toShortString();
		return switch (why.reason()) {
			case PATH -> pathRefusal(why.path(), at);
			case MIXED_MODULES -> Component.translatable(
				"message.cherry.transit.refused.mixed_modules", at);
			case MODULE_POSITION -> Component.translatable(
				"message.cherry.transit.refused.module_position", at);
			case MISSING_MODULE -> Component.translatable(
				"message.cherry.transit.refused.missing_module", why.column(), at);
			case BLOCKED -> Component.translatable(
				"message.cherry.transit.refused.blocked", at);
			case NO_UPPER_LANDING -> Component.translatable(
				"message.cherry.transit.refused.no_upper_landing", at);
			case NO_LOWER_LANDING -> Component.translatable(
				"message.cherry.transit.refused.no_lower_landing", at);
		};
	}

	private static Component pathRefusal(final EscalatorPath.@Nullable Reason reason, final String at) {
		// A path refusal without a specific reason uses the radius message.
		if (reason == null) {
			return Component.translatable("message.cherry.transit.refused.radius_out_of_range", at);
		}
		return switch (reason) {
			case TOO_SHORT -> Component.translatable(
				"message.cherry.transit.refused.too_short", at);
			case RADIUS_OUT_OF_RANGE, BAD_ANGLE -> Component.translatable(
				"message.cherry.transit.refused.radius_out_of_range", at);
			case NEGATIVE_STRAIGHT -> Component.translatable(
				"message.cherry.transit.refused.negative_straight", at);
			case TOO_LONG -> Component.translatable(
				"message.cherry.transit.refused.too_long", at);
			case FLAT_WITH_RISE -> Component.translatable(
				"message.cherry.transit.refused.flat_with_rise", at);
			case INCLINE_WITHOUT_RISE -> Component.translatable(
				"message.cherry.transit.refused.incline_without_rise", at);
		};
	}

	@Override
	protected void collectImplicitComponents(final DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		components.set(CherryDefenseAndTransitComponents.ESCALATOR_CONFIG, this.config);
	}

	@Override
	protected void applyImplicitComponents(final DataComponentGetter components) {
		super.applyImplicitComponents(components);
		this.config = components.getOrDefault(
			CherryDefenseAndTransitComponents.ESCALATOR_CONFIG, EscalatorConfigComponent.DEFAULT);
	}

	@Override
	public void removeComponentsFromTag(final ValueOutput output) {
		super.removeComponentsFromTag(output);
		// The config travels as an item component, so it is removed from the copied block entity
		// tag to avoid storing it twice.
		output.discard(TAG_CONFIG);
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		if (this.belt != null) {
			output.store(TAG_BELT, UUIDUtil.CODEC, this.belt);
		}
		output.store(TAG_CONFIG, EscalatorConfigComponent.CODEC, this.config);
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		this.belt = input.read(TAG_BELT, UUIDUtil.CODEC).orElse(null);
		this.config = input.read(TAG_CONFIG, EscalatorConfigComponent.CODEC)
			.orElse(EscalatorConfigComponent.DEFAULT);
		// The assembly is never saved, and resetting both timers makes the first tick after
		// loading re-scan the run and re-read power.
		this.assembly = null; // re-measure against the current world
		this.lastScan = Long.MIN_VALUE;
		this.lastPower = Long.MIN_VALUE;
	}
}
