/*
 * Gives geckolib the turret block entity's model, which it finds from the single id built by
 * CherryMod.id("auto_turret").
 */
package com.drarivel.v1.client.defense;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.geckolib.model.DefaultedBlockGeoModel;

public final class AutoTurretModel extends DefaultedBlockGeoModel<AutomaticTurretBlockEntity> {

    public AutoTurretModel() {
        super(CherryMod.id("auto_turret"));
    }
}
