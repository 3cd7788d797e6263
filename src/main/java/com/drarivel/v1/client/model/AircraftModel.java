/*
 * Gives aircraft entities a GeckoLib model; the defaulted base derives geometry, texture and
 * animation paths from one caller-chosen identifier.
 */
package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.aircraft.AircraftEntity;
import com.geckolib.model.DefaultedEntityGeoModel;

/** One flyable's model, named by the entity. */
public final class AircraftModel extends DefaultedEntityGeoModel<AircraftEntity> {

    public AircraftModel(String model) {
        super(CherryMod.id(model));
    }
}
