/*
 * Connects a hall button to an elevator by searching the cube around it for a landing door,
 * following the door's link to its controller and wrapping that controller's hall call for the
 * door's landing. The first door whose controller holds a scanned shaft wins; when none does, the
 * button has no call.
 */
package com.drarivel.v1.common.transit.elevator;

import com.drarivel.v1.common.transit.TransitCall;
import com.drarivel.v1.common.transit.TransitCallButtonBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A hall call button. It finds a linked landing door next to it and passes
 * its presses to that door's controller; without one it has no call.
 */
public class ElevatorCallButtonBlock extends TransitCallButtonBlock {
    public ElevatorCallButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @Nullable TransitCall findCall(Level level, BlockPos pos, BlockState state) {
        // Covers all 27 positions, the button's own included; betweenClosed reuses one mutable
        // position, hence immutable() below.
        for (var p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            var doorState = level.getBlockState(p);
            if (!(doorState.getBlock() instanceof ElevatorLandingDoorBlock)) continue;
            var lower = ElevatorLandingDoorBlock.lowerHalf(doorState, p.immutable());
            // Skips unlinked doors, such as those left with link(null, 0) when a controller is
            // removed.
            if (!(level.getBlockEntity(lower) instanceof ElevatorLandingDoorBlockEntity door)
                    || door.controller() == null || door.landing() < 1) continue;
            if (!(level.getBlockEntity(door.controller()) instanceof ElevatorControllerBlockEntity ctrl)
                    || ctrl.shaft() == null) continue;
            var landing = door.landing();
            var floors = ctrl.shaft().floors();
            // Landing and floor count are fixed now, while call() asks the controller at press
            // time and passes on its false for an unserved landing.
            return new TransitCall() {
                @Override public int landing() { return landing; }
                @Override public int landings() { return floors; }
                @Override public boolean call(boolean up) { return ctrl.hallCall(landing, up); }
            };
        }
        return null;
    }
}
