/*
 * Points GeckoLib at the landing door's model, texture and animation files, resolved by default
 * block paths from the elevator_landing_door id.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.elevator.ElevatorLandingDoorBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

public final class ElevatorLandingDoorModel extends DefaultedBlockGeoModel<ElevatorLandingDoorBlockEntity> {

	public ElevatorLandingDoorModel() {
		super(CherryMod.id("elevator_landing_door"));
	}
}
