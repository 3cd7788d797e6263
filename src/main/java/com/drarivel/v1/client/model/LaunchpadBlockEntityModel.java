/*
 * Gives the launchpad block entity a GeckoLib model, with geometry, texture and animation paths
 * derived from the launch_pad identifier.
 */
package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.LaunchpadBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

public final class LaunchpadBlockEntityModel extends DefaultedBlockGeoModel<LaunchpadBlockEntity> {

    public LaunchpadBlockEntityModel() {
        super(CherryMod.id("launch_pad"));
    }
}
