/*
 * Renders the Lunaris Prime boss and toggles two groups of bones each frame.
 * captureDefaultRenderState stores the shield value, which is forced to 0 outside the AEGIS phase,
 * and whether the plates are shown. adjustModelBonesForRender reads both back. For each bit bone
 * from 1 to LunarisPrimeEntity.BITS, it asks LunarisRules.bitShown whether to draw that bone. It
 * then shows or hides all plate bones together. When no data was stored, the defaults are a full
 * BITS shield and visible plates.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.boss.LunarisPrimeEntity;
import com.drarivel.v1.common.entity.boss.LunarisRules;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Renders Lunaris Prime, hiding the shield bits that are down and the armour
 * plates while they are not shown.
 */
public final class LunarisRenderer extends GeoEntityRenderer<LunarisPrimeEntity, EntityRenderState> {
    static final DataTicket<Integer> SHIELD = DataTicket.create("cherry_lunaris_shield", Integer.class);
    static final DataTicket<Boolean> PLATES = DataTicket.create("cherry_lunaris_plates", Boolean.class);

    /**
     * These bones are shown or hidden as one group. Names absent from the model are passed over by
     * ifPresent.
     */
    static final String[] PLATE_BONES = {"plate_chest", "plate_back", "plate_abdomen",
            "plate_shoulder_l", "plate_shoulder_r", "plate_hip_l", "plate_hip_r"};

    public LunarisRenderer(final EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(CherryMod.id("lunaris_prime")));
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(final LunarisPrimeEntity boss, final Void relatedObject,
            final EntityRenderState renderState, final float partialTick) {
        super.captureDefaultRenderState(boss, relatedObject, renderState, partialTick);

        // Outside AEGIS the shield is sent as 0, so the bits then follow whatever bitShown gives
        // for a zero shield.
        renderState.addGeckolibData(SHIELD,
                boss.phase() == LunarisPrimeEntity.Phase.AEGIS ? boss.shield() : 0);
        renderState.addGeckolibData(PLATES, boss.platesShown());
    }

    @Override
    public void adjustModelBonesForRender(final RenderPassInfo<EntityRenderState> info,
            final BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(info, snapshots);

        // The fallback is BITS, the full count, used when no shield value was stored.
        final int shield = info.getOrDefaultGeckolibData(SHIELD, LunarisPrimeEntity.BITS);
        for (int n = 1; n <= LunarisPrimeEntity.BITS; n++) {
            final boolean shown = LunarisRules.bitShown(n, shield);
            // Bone names are built as bit_1 through bit_BITS, so the model must name its bits that
            // way. Any missing name is passed over.
            snapshots.ifPresent("bit_" + n, snapshot -> snapshot.skipRender(!shown));
        }

        // The default is true, so the plates are drawn when the ticket is missing.
        final boolean plates = info.getOrDefaultGeckolibData(PLATES, true);
        for (final String bone : LunarisRenderer.PLATE_BONES) {
            snapshots.ifPresent(bone, snapshot -> snapshot.skipRender(!plates));
        }
    }
}
