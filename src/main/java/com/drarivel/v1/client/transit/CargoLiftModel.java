/*
 * Picks the GeckoLib model, texture and animation set for a cargo lift platform from its size.
 * Each size from CargoPlatformGeometry.MIN_SIZE to MAX_SIZE gets its own DefaultedEntityGeoModel,
 * built from a size-suffixed id. The size reaches the lookups in two ways. addAdditionalStateData
 * copies it into the render state under SIZE, and the model and texture lookups read it back from
 * there. The animation lookup reads it straight from the entity.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.transit.cargo.CargoLiftPlatformEntity;
import com.drarivel.v1.common.transit.cargo.CargoPlatformGeometry;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * Resolves cargo-platform identifiers per live size. Every size from 3 to 7
 * has its own model, texture and animation set, picked through the
 * {@link #SIZE} ticket.
 */
public final class CargoLiftModel extends GeoModel<CargoLiftPlatformEntity> {

    /** The platform's size, carried into the render state so model and
     *  texture resolution can pick the matching set. */
    public static final DataTicket<Integer> SIZE =
        DataTicket.create("cherry_cargo_size", Integer.class);

    /**
     * Indexed directly by size, so slots below MIN_SIZE stay null; every lookup goes through of,
     * which clamps the size first.
     */
    private final DefaultedEntityGeoModel<CargoLiftPlatformEntity>[] sizes =
        new DefaultedEntityGeoModel[CargoPlatformGeometry.MAX_SIZE + 1];

    public CargoLiftModel() {
        for (int size = CargoPlatformGeometry.MIN_SIZE; size <= CargoPlatformGeometry.MAX_SIZE; size++) {
            sizes[size] = new DefaultedEntityGeoModel<>(
                CherryMod.id("cargo_lift_platform_" + size));
        }
    }

    private DefaultedEntityGeoModel<CargoLiftPlatformEntity> of(int size) {
        // A size outside the range snaps to the nearest bound: one above MAX_SIZE reuses the
        // largest set, and one below MIN_SIZE reuses the smallest.
        return sizes[Math.clamp(size, CargoPlatformGeometry.MIN_SIZE, CargoPlatformGeometry.MAX_SIZE)];
    }

    private DefaultedEntityGeoModel<CargoLiftPlatformEntity> of(
        GeoRenderState state
    ) {
        // A render state with no SIZE entry falls back to the smallest set.
        return of(state.getOrDefaultGeckolibData(SIZE, CargoPlatformGeometry.MIN_SIZE));
    }

    @Override
    public void addAdditionalStateData(
        CargoLiftPlatformEntity animatable,
        Object relatedObject,
        GeoRenderState renderState
    ) {
        super.addAdditionalStateData(animatable, relatedObject, renderState);
        // The model and texture lookups read this entry back; without it they resolve the MIN_SIZE
        // set whatever the platform's real size.
        renderState.addGeckolibData(SIZE, animatable.size());
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return of(renderState).getModelResource(renderState);
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return of(renderState).getTextureResource(renderState);
    }

    @Override
    public Identifier getAnimationResource(
        CargoLiftPlatformEntity animatable
    ) {
        return of(animatable.size()).getAnimationResource(animatable);
    }
}
