package com.drarivel.v1.common.block;

import com.drarivel.v1.common.registry.CherryParticles;
import com.drarivel.v1.common.registry.CherrySounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * The Helium-3 geyser's cycle: DORMANT (200–400 ticks, ambient wisps only) → BUILDUP
 * (40 ticks, warning sound and a rising plume) → ERUPTION (30 ticks; at its first tick living
 * entities over the vent are pushed upward). Whenever the schedule changes, the start time is
 * synced to watching clients so they show the same eruption.
 *
 * The block entity owns its schedule (server-side, saved with the block entity); the block's
 * erupting state mirrors it.
 */
public class HeliumGeyserBlockEntity extends BlockEntity {
	public enum Phase { DORMANT, BUILDUP, ERUPTING }

	public static final int BUILDUP_TICKS = 40;
	public static final int ERUPTION_TICKS = 30;
	public static final int DORMANT_MIN_TICKS = 200;
	public static final int DORMANT_MAX_TICKS = 400;
	/** Upward push given to living entities in the jet when an eruption begins. */
	public static final double LAUNCH_SPEED = 0.5;

	/**
	 * Sentinel for "no schedule yet". phase() tests for it before subtracting, because gameTime -
	 * Long.MIN_VALUE would overflow.
	 */
	private static final long UNSCHEDULED = Long.MIN_VALUE;
	private static final String TAG_ERUPTION_START = "eruption_start";

	/** gameTime on which the next/current eruption begins; buildup precedes it. */
	private long eruptionStart = UNSCHEDULED;

	public HeliumGeyserBlockEntity(BlockPos pos, BlockState state) {
		super(CherryBlockEntities.HELIUM3_GEYSER, pos, state);
	}

	/**
	 * Pure function of the stored start. Example with start 1000: 960..999 is BUILDUP, 1000..1029
	 * is ERUPTING, and everything else is DORMANT.
	 */
	public Phase phase(long gameTime) {
		if (eruptionStart == UNSCHEDULED) return Phase.DORMANT;
		long sinceEruption = gameTime - eruptionStart;
		if (sinceEruption >= 0 && sinceEruption < ERUPTION_TICKS) return Phase.ERUPTING;
		if (sinceEruption < 0 && sinceEruption >= -BUILDUP_TICKS) return Phase.BUILDUP;
		return Phase.DORMANT;
	}

	public boolean isErupting(long gameTime) {
		return phase(gameTime) == Phase.ERUPTING;
	}

	public long eruptionStart() {
		return eruptionStart;
	}

	/** Forces the eruption to begin on {@code gameTime}. */
	public void scheduleEruptionAt(long gameTime) {
		this.eruptionStart = gameTime;
		syncToClients();
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, HeliumGeyserBlockEntity geyser) {
		long now = level.getGameTime();
		RandomSource random = level.getRandom();

		if (geyser.eruptionStart == UNSCHEDULED) {
			// Not yet scheduled: roll a randomized first eruption.
			geyser.eruptionStart = now + BUILDUP_TICKS + random.nextInt(DORMANT_MAX_TICKS);
			geyser.syncToClients();
		} else if (now >= geyser.eruptionStart + ERUPTION_TICKS) {
			// Eruption spent: settle a fresh dormancy (200–400) before the next buildup.
			int dormant = DORMANT_MIN_TICKS + random.nextInt(DORMANT_MAX_TICKS - DORMANT_MIN_TICKS + 1);
			geyser.eruptionStart = now + dormant + BUILDUP_TICKS;
			geyser.syncToClients();
		}

		boolean erupting = geyser.isErupting(now);
		// The block state is written only when it differs, to avoid a block update every tick.
		if (state.getValue(HeliumGeyserBlock.ERUPTING) != erupting) {
			level.setBlock(pos, state.setValue(HeliumGeyserBlock.ERUPTING, erupting), Block.UPDATE_CLIENTS);
		}

		// Exact-tick checks fire once per cycle, and only if the block entity ticks on that very
		// game tick.
		if (now == geyser.eruptionStart - BUILDUP_TICKS) {
			level.playSound(null, pos, CherrySounds.GEYSER_BUILDUP.value(),
					SoundSource.BLOCKS, 1.0f, 1.0f);
		}
		if (now == geyser.eruptionStart) {
			level.playSound(null, pos, CherrySounds.GEYSER_ERUPT.value(),
					SoundSource.BLOCKS, 1.5f, 0.9f + random.nextFloat() * 0.2f);
		}

		if (now == geyser.eruptionStart) {
			// The launch: a column over the vent; everything living inside it is pushed upward.
			AABB column = new AABB(pos.above())
					.inflate(0.3, 0.0, 0.3)
					.expandTowards(0.0, 2.0, 0.0);
			for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, column)) {
				entity.push(0.0, LAUNCH_SPEED, 0.0);
				if (entity instanceof ServerPlayer) {
					entity.hurtMarked = true; // players need their new velocity sent explicitly
				}
			}
		}
	}

	public static void clientTick(Level level, BlockPos pos, BlockState state, HeliumGeyserBlockEntity geyser) {
		long now = level.getGameTime();
		RandomSource random = level.getRandom();
		double x = pos.getX() + 0.5;
		// Spawns just above the top face so particles are not hidden inside the block.
		double y = pos.getY() + 1.02;
		double z = pos.getZ() + 0.5;

		switch (geyser.phase(now)) {
			case ERUPTING -> {
				// A dense, fast jet of wisps plus occasional steam.
				for (int i = 0; i < 6; i++) {
					level.addParticle(CherryParticles.PLASMA_WISP,
							x + random.nextGaussian() * 0.08, y, z + random.nextGaussian() * 0.08,
							random.nextGaussian() * 0.02, 0.45 + random.nextDouble() * 0.35, random.nextGaussian() * 0.02);
				}
				if (random.nextInt(2) == 0) {
					level.addParticle(CherryParticles.STEAM_VENT, x, y + 0.2, z,
							random.nextGaussian() * 0.03, 0.2 + random.nextDouble() * 0.1, random.nextGaussian() * 0.03);
				}
			}
			case BUILDUP -> {
				// A rising plume as pressure builds.
				if (random.nextInt(2) == 0) {
					level.addParticle(CherryParticles.PLASMA_WISP,
							x + random.nextGaussian() * 0.12, y, z + random.nextGaussian() * 0.12,
							0.0, 0.03 + random.nextDouble() * 0.04, 0.0);
				}
			}
			case DORMANT -> {
				// One faint wisp every ~2 seconds: the geyser breathes even when it isn't working.
				if (random.nextInt(40) == 0) {
					level.addParticle(CherryParticles.PLASMA_WISP, x, y, z, 0.0, 0.02, 0.0);
				}
			}
		}
	}

	/** Once the block entity knows a schedule, watching clients must learn it too. */
	private void syncToClients() {
		// Marks the block entity dirty so the new schedule is saved, then pushes it to clients
		// through getUpdatePacket.
		this.setChanged();
		if (this.level != null) {
			this.level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong(TAG_ERUPTION_START, eruptionStart);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A missing tag falls back to the sentinel, so the next server tick rolls a new schedule.
		this.eruptionStart = input.getLongOr(TAG_ERUPTION_START, UNSCHEDULED);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Carries eruption_start, so the client's phase() computes the same phases as the server.
		return saveCustomOnly(registries);
	}
}
