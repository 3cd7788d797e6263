package com.drarivel.v1.common.power;

import com.drarivel.v1.common.compat.ouka.OukaGridLink;
import com.drarivel.v1.common.transit.TransitPower;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Facade over the power model: redstone wiring, the Ouka grid link and the transit drives.
 */
public final class CherryPower {
    private CherryPower() {}

    /** Resolves the grid link and logs it when the server starts. */
    public static void init() {
        // Resolution happens once per server start, before any port reads the link state.
        ServerLifecycleEvents.SERVER_STARTING.register(OukaGridLink::resolveAndLog);
    }

    public static boolean wired(ServerLevel level, BlockPos pos) {
        // Any neighbor signal counts, whatever its strength.
        return level.hasNeighborSignal(pos);
    }

    /** A transit machine's drive as a port sized for its draw. */
    public static TransitPower transit(TransitPower.Kind kind) {
        return new TransitDrive(kind);
    }

    /** The grid reach in blocks, for messages. */
    public static int gridReach() {
        return OukaGridLink.reach();
    }
}
