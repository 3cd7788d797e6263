/*
 * Binds the elevator cabin entity to the GeckoLib geometry, texture and animation files that
 * DefaultedEntityGeoModel derives from the single elevator_cabin id.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.elevator.ElevatorCabinEntity;
import com.geckolib.model.DefaultedEntityGeoModel;

/** Resolves the cabin's geometry, texture, and animations. */
public final class ElevatorCabinModel
    extends DefaultedEntityGeoModel<ElevatorCabinEntity> {

    public ElevatorCabinModel() {
        super(CherryMod.id("elevator_cabin"));
    }
}
