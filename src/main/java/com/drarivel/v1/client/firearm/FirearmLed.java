package com.drarivel.v1.client.firearm;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

/**
 * Shows the round count on the body's two seven-segment digits by hiding the segment bones that are
 * not lit.
 */
public final class FirearmLed {
    /** Other negative values show nothing; {@code -2} lights the dash that marks a jam. */
    public static final DataTicket<Integer> ROUNDS = DataTicket.create("cherry_firearm_rounds", Integer.class);

    private FirearmLed() {
    }

    /** Hides every {@code led_<digit>_<segment>} bone that is not lit for the current count. */
    public static void apply(RenderPassInfo<GeoRenderState> info, BoneSnapshots snapshots) {
        int rounds = info.getOrDefaultGeckolibData(ROUNDS, -1);
        // -1 (unset) and other negatives leave every bone as it is; only JAMMED among negatives is
        // shown.
        if (rounds < 0 && rounds != FirearmLedDigits.JAMMED) {
            return;
        }

        for (int digit = 0; digit < 2; digit++) {
            for (char segment = 'a'; segment <= 'g'; segment++) {
                boolean on = FirearmLedDigits.lit(rounds, digit, segment);
                // Missing segment bones are skipped, so a model with fewer digits still renders.
                snapshots.ifPresent("led_" + digit + "_" + segment, snapshot ->
                        snapshot.skipRender(!on));
            }
        }
    }
}
