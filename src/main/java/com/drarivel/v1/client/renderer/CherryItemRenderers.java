package com.drarivel.v1.client.renderer;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.client.firearm.FirearmAimPose;
import com.drarivel.v1.client.firearm.FirearmArms;
import com.drarivel.v1.client.firearm.FirearmEmp;
import com.drarivel.v1.client.firearm.FirearmFlash;
import com.drarivel.v1.client.firearm.FirearmHoloSight;
import com.drarivel.v1.client.firearm.FirearmLaser;
import com.drarivel.v1.client.firearm.FirearmLed;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.item.LunarMaterialItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.model.DefaultedItemGeoModel;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * Per-item renderers. Items that render as a geometry model get a {@link GeoRenderProvider} here;
 * all others are left alone.
 */
public final class CherryItemRenderers {

    private CherryItemRenderers() {
    }

    /** Provide a geometry renderer for {@code item}, or nothing to leave it rendering flat. */
    public static void provide(Item item, Consumer<GeoRenderProvider> consumer) {
        // Firearms are checked first and return early, so a firearm never falls through to the
        // lunar material renderer.
        if (item instanceof CherryFirearmItem gun) {
            provideFirearm(gun, consumer);
            return;
        }
        // Any other item gets no provider and keeps rendering flat.
        if (!(item instanceof LunarMaterialItem)) return;
        // The model id is the item's own registry id.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // The provider may be built before rendering is ready, so the renderer is created lazily
        // on the first request and then reused.
        consumer.accept(new GeoRenderProvider() {
            private @Nullable GeoItemRenderer<LunarMaterialItem> renderer;

            @Override
            public @Nullable GeoItemRenderer<?> getGeoItemRenderer() {
                if (renderer == null) {
                    // Translucent, with an auto-glowing layer for the emissive parts of the texture.
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(id)) {
                        @Override
                        public @Nullable RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
                            return RenderTypes.entityTranslucent(texture);
                        }
                    };
                    renderer.withRenderLayer(AutoGlowingGeoLayer::new);
                }
                return renderer;
            }
        });
    }

    /**
     * The render type all firearm models are drawn with.
     */
    public static RenderType firearmRenderType(Identifier texture) {
        return RenderTypes.entityTranslucent(texture);
    }

    private static void provideFirearm(CherryFirearmItem gun, Consumer<GeoRenderProvider> consumer) {
        // Firearm models are keyed by the gun type's id, not by the item's registry id, so guns of
        // one type share a model.
        Identifier id = CherryMod.id(gun.type().id());
        consumer.accept(new GeoRenderProvider() {
            private @Nullable GeoItemRenderer<CherryFirearmItem> renderer;

            @Override
            public @Nullable GeoItemRenderer<?> getGeoItemRenderer() {
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(id)) {
                        @Override
                        public @Nullable RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
                            return firearmRenderType(texture);
                        }

                        @Override
                        public void captureDefaultRenderState(CherryFirearmItem item, RenderData renderData,
                                GeoRenderState renderState, float partialTick) {
                            // The default state has to be captured first; the extra data below is
                            // added to that state.
                            super.captureDefaultRenderState(item, renderData, renderState, partialTick);
                            // The rounds in the magazine, for the chamber light; -2 while jammed.
                            renderState.addGeckolibData(FirearmLed.ROUNDS, FirearmEmp.jammed(renderData.itemOwner()) ? -2
                                    : CherryFirearmItem.state(renderData.itemStack()).rounds());
                            // The muzzle flash, if one is showing.
                            Float turn = FirearmFlash.capture(renderData.itemStack(), renderData.itemOwner(),
                                    renderData.renderPerspective(), renderData.level(), partialTick);
                            // The flash data is added only while a flash shows, so renderers have
                            // to treat a missing TURN as no flash.
                            if (turn != null) renderState.addGeckolibData(FirearmFlash.TURN, turn);
                            // The aim pose, if any.
                            FirearmAimPose.Aim aim = FirearmAimPose.capture(item, renderData, partialTick);
                            // No aim data is added when there is no aim, so the pose pass has to
                            // handle its absence.
                            if (aim != null) renderState.addGeckolibData(FirearmAimPose.AIM, aim);
                        }

                        @Override
                        public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
                            // The aim pose is applied after the default pose, so it adds to that
                            // pose instead of being overwritten.
                            super.adjustRenderPose(renderPassInfo);
                            // Apply the captured aim pose on top of the default one.
                            FirearmAimPose.apply(renderPassInfo);
                        }

                        @Override
                        public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {
                            // Bone changes run after the default bone adjustment, in this order:
                            // LED, then flash, then hiding the lens.
                            super.adjustModelBonesForRender(renderPassInfo, snapshots);
                            // Set the chamber light from the captured rounds.
                            FirearmLed.apply(renderPassInfo, snapshots);
                            // Show the muzzle flash from the captured turn.
                            FirearmFlash.apply(renderPassInfo, snapshots);
                            // Hide the holo sight's lens bones.
                            FirearmHoloSight.hideLens(renderPassInfo, snapshots);
                        }
                    };
                    // Layers draw in the order they are added, with glow first and the laser last.
                    renderer.withRenderLayer(AutoGlowingGeoLayer::new);
                    // The player's arms holding the gun.
                    renderer.withRenderLayer(FirearmArms::new);
                    // The holo sight.
                    renderer.withRenderLayer(FirearmHoloSight::new);
                    // The laser.
                    renderer.withRenderLayer(FirearmLaser::new);
                }
                return renderer;
            }
        });
    }
}
