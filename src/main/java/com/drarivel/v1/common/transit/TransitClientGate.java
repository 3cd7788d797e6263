package com.drarivel.v1.common.transit;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.transit.cargo.CargoLandingBarrierBlock;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlock;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Client-side passage checks for transit thresholds. A landing door or barrier is passable when its
 * vehicle rests at that landing with the door open, or when the local player already overlaps the
 * closed panel.
 */
public final class TransitClientGate {

    /**
     * Volatile so a supplier set on the client thread is seen by every reader; null until set.
     */
    private static volatile @Nullable Supplier<@Nullable Entity> localPlayer;

    private TransitClientGate() { }

    //Set from the client entrypoint, so common transit code needs no client classes.
    public static void setLocalPlayer(Supplier<@Nullable Entity> localPlayer) {
        TransitClientGate.localPlayer = localPlayer;
    }

    public static @Nullable Entity localPlayer() {
        Supplier<@Nullable Entity> provider = TransitClientGate.localPlayer;
        return provider == null ? null : provider.get();
    }

    //Open when the cabin rests at this door's landing with its door open; otherwise the local player
    //may only pass if already overlapping the closed slab, so they are not trapped inside it.
    public static boolean doorPassable(final Level level, final BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockPos lower = ElevatorLandingDoorBlock.lowerHalf(state, pos);
        // Door state lives on the lower half; a door with no controller is never passable.
        if (!(level.getBlockEntity(lower) instanceof ElevatorLandingDoorBlockEntity door)
            || door.controller() == null) return false;
        var cabin = cabinOf(level, door.controller());
        // Requiring at least 2 ticks at rest means a car that has only just stopped does not count
        // as arrived.
        if (cabin != null && cabin.floor() == door.landing() && cabin.atRestTicks() >= 2
            && DoorCycle.clientPassable(cabin.doorState())) {
            return true;
        }
        var player = localPlayer();
        // The overlap escape is for the local player only and only on this level.
        if (player == null || player.level() != level || !(state.getBlock() instanceof ElevatorLandingDoorBlock)) return false;
        // The shrunk box keeps a player merely touching the slab face from counting as inside it.
        var playerBox = player.getBoundingBox().deflate(1.0e-7D);
        var slab = ElevatorLandingDoorBlock.closedSlab(state).bounds().move(pos);
        return playerBox.intersects(slab);
    }

    public static boolean barrierPassable(final Level level, final BlockPos pos) {
        for (var vehicle : DeckRegistry.vehicles(level)) {
            if (vehicle instanceof CargoLiftPlatformEntity lift && !lift.isRemoved()) {
                int landing = lift.landingOfBarrier(pos);
                // Landing 0 means this lift does not serve this barrier.
                if (landing == 0) continue;
                if (lift.floor() == landing && lift.atRestTicks() >= 2
                    && DoorCycle.clientPassable(lift.gateState())) return true;
            }
        }
        var player = localPlayer();
        BlockState state = level.getBlockState(pos);
        if (player == null || player.level() != level || !(state.getBlock() instanceof CargoLandingBarrierBlock)) return false;
        var playerBox = player.getBoundingBox().deflate(1.0e-7D);
        var slab = CargoLandingBarrierBlock.closedPanel(state).bounds().move(pos);
        return playerBox.intersects(slab);
    }

    /**
     * The first live cabin anchored at the controller; null when none is loaded.
     */
    public static @Nullable ElevatorCabinEntity cabinOf(final Level level, final BlockPos controller) {
        for (var vehicle : DeckRegistry.vehicles(level)) {
            if (vehicle instanceof ElevatorCabinEntity cabin
                && !cabin.isRemoved() && cabin.anchor().equals(controller)) return cabin;
        }
        return null;
    }
}
