package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.naval.LargeVesselEntity;
import com.geckolib.model.DefaultedEntityGeoModel;

/** A vessel's hull model, named by the entity. */
public final class VesselModel extends DefaultedEntityGeoModel<LargeVesselEntity> {

    /**
     * The name is passed through CherryMod.id, so each hull's geo, texture and animation files
     * must share it.
     */
    public VesselModel(String model) {
        super(CherryMod.id(model));
    }
}
