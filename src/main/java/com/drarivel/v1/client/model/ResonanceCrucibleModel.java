/*
 * Gives the resonance crucible block entity a GeckoLib model; its geometry, texture and animation
 * paths all derive from one fixed identifier.
 */
package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.ResonanceCrucibleBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

public final class ResonanceCrucibleModel extends DefaultedBlockGeoModel<ResonanceCrucibleBlockEntity> {

    public ResonanceCrucibleModel() {
        super(CherryMod.id("resonance_crucible"));
    }
}
