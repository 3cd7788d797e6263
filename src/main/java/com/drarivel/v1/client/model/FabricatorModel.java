/*
 * Gives the fabricator block entity a GeckoLib model whose geometry, texture and animation paths
 * all derive from one fixed identifier.
 */
package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.block.FabricatorBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

public final class FabricatorModel extends DefaultedBlockGeoModel<FabricatorBlockEntity> {

    public FabricatorModel() {
        super(CherryMod.id("advanced_cherry_fabricator"));
    }
}
