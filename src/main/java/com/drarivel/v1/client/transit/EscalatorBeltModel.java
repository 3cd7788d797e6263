/*
 * Supplies GeckoLib with the escalator belt's model, texture and animation files, resolved by
 * default entity paths from the escalator_belt id.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.escalator.EscalatorBeltEntity;
import com.geckolib.model.DefaultedEntityGeoModel;

public final class EscalatorBeltModel extends DefaultedEntityGeoModel<EscalatorBeltEntity> {

	public EscalatorBeltModel() {
		super(CherryMod.id("escalator_belt"));
	}
}
