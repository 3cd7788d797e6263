/*
 * Gives rocket entities a GeckoLib model; the defaulted base finds geometry, texture and animation
 * under the fixed name apex1_rocket.
 */
package com.drarivel.v1.client.model;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.RocketEntity;
import com.geckolib.model.DefaultedEntityGeoModel;

public final class Apex1RocketModel extends DefaultedEntityGeoModel<RocketEntity> {

    public Apex1RocketModel() {
        super(CherryMod.id("apex1_rocket"));
    }
}
