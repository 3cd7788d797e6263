/*
 * Renders guard villagers and shows or hides their weapon bones each frame.
 * captureDefaultRenderState stores the guard's stance ordinal, and whether its main hand holds a
 * crossbow, under two data tickets. adjustModelBonesForRender reads them back, falling back to the
 * relaxed stance and no crossbow, then asks the stance whether each listed bone is shown. The
 * adjustment sees only what the capture stored.
 */
package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.entity.guard.GuardStance;
import com.drarivel.v1.common.entity.guard.GuardVillagerEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.item.Items;

/**
 * The guard villager renderer. Which of the weapon bones are shown is decided
 * here, per frame, from the guard's stance.
 */
public final class GuardVillagerRenderer extends GeoEntityRenderer<GuardVillagerEntity, EntityRenderState> {
    /**
     * The stance is stored as its ordinal rather than the enum and is turned back into a stance
     * with GuardStance.byId when read.
     */
    static final DataTicket<Integer> STANCE = DataTicket.create("cherry_guard_stance", Integer.class);
    static final DataTicket<Boolean> CROSSBOW_IN_HAND =
            DataTicket.create("cherry_guard_crossbow_in_hand", Boolean.class);

    /**
     * Only these bones are toggled here. A listed name that the model lacks is passed over by
     * ifPresent.
     */
    static final String[] WEAPON_BONES = {"halberd", "halberd_back", "crossbow", "shield", "shield_back"};

    public GuardVillagerRenderer(final EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(CherryMod.id("guard_villager")));
    }

    @Override
    public void captureDefaultRenderState(final GuardVillagerEntity guard, final Void relatedObject,
            final EntityRenderState renderState, final float partialTick) {
        // The base capture runs first, so the default render state is filled before the guard's
        // own data is added.
        super.captureDefaultRenderState(guard, relatedObject, renderState, partialTick);

        renderState.addGeckolibData(STANCE, guard.stance().ordinal());
        // Whether the guard is actually holding a crossbow right now.
        renderState.addGeckolibData(CROSSBOW_IN_HAND, guard.getMainHandItem().is(Items.CROSSBOW));
    }

    @Override
    public void adjustModelBonesForRender(final RenderPassInfo<EntityRenderState> info,
            final BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(info, snapshots);

        final GuardStance stance = GuardStance.byId(info.getOrDefaultGeckolibData(STANCE,
                GuardStance.RELAXED.ordinal()));
        final boolean crossbowInHand = info.getOrDefaultGeckolibData(CROSSBOW_IN_HAND, false);

        for (final String bone : GuardVillagerRenderer.WEAPON_BONES) {
            final boolean shown = stance.shows(bone, crossbowInHand);
            // skipRender takes the inverse of shown. For example, a stance that shows halberd_back
            // but not halberd hides the hand-held halberd.
            snapshots.ifPresent(bone, snapshot -> snapshot.skipRender(!shown));
        }
    }
}
