package com.drarivel.v1.common.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivel.v1.common.physics.BodyState;
import com.drarivel.v1.common.physics.Quat;
import com.drarivel.v1.common.physics.SeaState;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class VesselTypeTest {

    @Test
    void hullSettlesAtItsDraft() {
        VesselType ferry = VesselTypes.LEVIATHAN;
        double water = 62.0;
        SeaState sea = SeaState.calm(water);
        // Released with the keel 0.3 m shallower than the draft; the body position is the hull centre.
        BodyState state = BodyState.at(new Vec3(0, water - ferry.draft() + ferry.depth() / 2 + 0.3, 0), Quat.IDENTITY);
        double shallowest = Double.POSITIVE_INFINITY;
        double deepest = Double.NEGATIVE_INFINITY;
        for (int tick = 0; tick < 800; tick++) {
            state = ferry.advance(state, VesselControls.NEUTRAL, sea, tick * VesselType.TICK_SECONDS);
            double keelDepth = water - (state.position().y - ferry.depth() / 2);
            // Only the last 200 of 800 ticks are sampled, so the release transient has 600 ticks
            // to decay first.
            if (tick >= 600) {
                shallowest = Math.min(shallowest, keelDepth);
                deepest = Math.max(deepest, keelDepth);
            }
        }
        // The heave is centred on the draft and has died down below the release offset.
        assertEquals(ferry.draft(), (shallowest + deepest) / 2, 0.05);
        assertTrue(deepest - ferry.draft() < 0.25 && ferry.draft() - shallowest < 0.25,
                shallowest + ".." + deepest);
    }
}
