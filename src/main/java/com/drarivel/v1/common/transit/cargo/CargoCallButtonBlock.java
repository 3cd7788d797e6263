package com.drarivel.v1.common.transit.cargo;

import com.drarivel.v1.common.deck.DeckRegistry;
import com.drarivel.v1.common.transit.TransitCall;
import com.drarivel.v1.common.transit.TransitCallButtonBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A cargo lift's landing call button. It keeps no link of its own: the tower whose scan lists it
 * answers its presses, found through the live platforms' controllers.
 */
public class CargoCallButtonBlock extends TransitCallButtonBlock {
    public CargoCallButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @Nullable TransitCall findCall(Level level, BlockPos pos, BlockState state) {
        // Every live platform's controller is asked in turn, and the first tower that lists the
        // button wins.
        for (var vehicle : DeckRegistry.vehicles(level)) {
            // A platform still listed after removal is skipped, so a dead tower never answers.
            if (!(vehicle instanceof CargoLiftPlatformEntity lift) || lift.isRemoved()) continue;
            // Skipped when the anchor is no longer a controller or the controller has no scanned
            // assembly.
            if (!(level.getBlockEntity(lift.anchor()) instanceof CargoLiftControllerBlockEntity ctrl)
                    || ctrl.assembly() == null) continue;
            // Landing 0 means this tower does not list the button.
            var landing = ctrl.assembly().landingOfButton(pos);
            if (landing == 0) continue;
            // A rescan after this point is not seen by this call.
            var floors = ctrl.assembly().floors();
            return new TransitCall() {
                @Override public int landing() { return landing; }
                // The landing count is taken when the call is built, not when it is used.
                @Override public int landings() { return floors; }
                // The controller captured here takes the call, even if the anchor block changes
                // later.
                @Override public boolean call(boolean up) { return ctrl.hallCall(landing, up); }
            };
        }
        // No tower lists this button, so the press passes.
        return null;
    }
}
