package com.drarivel.v1.client.defense;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.defense.AutoTurretAim;
import com.drarivel.v1.common.defense.AutoTurretBlock;
import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.drarivel.v1.common.firearm.FirearmType;
import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoLocator;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Draws the turret's mounted gun as an item on the model's {@code cradle} bone, scaled and
 * lowered per firearm so its muzzle sits at a common reach.
 */
public final class TurretGunLayer extends GeoRenderLayer<AutomaticTurretBlockEntity, Void, BlockEntityRenderState> {
    /** The gun's resolved item render state; absent when nothing should be drawn. */
    public static final DataTicket<ItemStackRenderState> GUN = DataTicket.create(
            "cherry_turret_gun", ItemStackRenderState.class);

    /** The seat used to place the gun published in {@link #GUN}. */
    static final DataTicket<Fit> FIT = DataTicket.create("cherry_turret_gun_fit", Fit.class);

    /** Vertical offset of the item origin below the cradle, in blocks before scaling. */
    static final float ITEM_ORIGIN_Y = 0.01F;

    /**
     * Fallback seat used when a gun model is missing, has no muzzle locator, or its muzzle reaches
     * less than one pixel forward.
     */
    static final float DEFAULT_BORE_Y_PX = 11.0F;
    static final float DEFAULT_SCALE = 0.5F;

    /** Per-gun seat: the item scale and the muzzle's Y offset in model pixels. */
    record Fit(float scale, float boreYPx) {}

    /**
     * Cache of seats keyed by firearm type id, filled lazily by fit and emptied only by clearFits,
     * so model reloads must call clearFits or stale seats persist.
     */
    private static final Map<String, Fit> FITS = new HashMap<>();

    private final ItemModelResolver items;

    public TurretGunLayer(GeoRenderer<AutomaticTurretBlockEntity, Void, BlockEntityRenderState> renderer,
                          ItemModelResolver items) {
        super(renderer);
        this.items = items;
    }

    @Override
    public void addRenderData(AutomaticTurretBlockEntity turret, @Nullable Void relatedObject,
                              BlockEntityRenderState renderState, float partialTick) {
        ItemStack weapon = turret.gun();
        Level level = turret.getLevel();
        FirearmType type = turret.type();
        // Nothing is published when the turret has no gun, no level or no type, so the bone pass
        // draws nothing.
        if (weapon.isEmpty() || level == null || type == null) return;
        BlockPos pos = turret.getBlockPos();
        Direction facing = turret.getBlockState().getOptionalValue(AutoTurretBlock.FACING).orElse(Direction.UP);
        ItemStackRenderState gun = new ItemStackRenderState();
        // The owner carries the turret pivot and interpolated yaw so item-state mapping sees the
        // mount's facing; the block position is the seed.
        this.items.updateForTopItem(gun, weapon, ItemDisplayContext.NONE, level, new TurretGunOwner(level,
                pos, AutoTurretAim.pivot(pos, facing), turret.displayYaw(partialTick)), (int) pos.asLong());
        // Both tickets are set together, and only when the resolved item has something to draw.
        if (!gun.isEmpty()) {
            renderState.addGeckolibData(GUN, gun);
            renderState.addGeckolibData(FIT, fit(type));
        }
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<BlockEntityRenderState> renderPassInfo,
                                 BiConsumer<GeoBone, PerBoneRender<BlockEntityRenderState>> perBoneRenderConsumer) {
        // A missing ticket means addRenderData skipped this turret.
        ItemStackRenderState gun = renderPassInfo.getOrDefaultGeckolibData(GUN, null);
        if (gun == null || gun.isEmpty()) return;
        // The default matches the fallback seat in fit, for passes where only GUN was published.
        Fit fit = renderPassInfo.getOrDefaultGeckolibData(FIT, new Fit(DEFAULT_SCALE, DEFAULT_BORE_Y_PX));
        renderPassInfo.model().getBone("cradle").ifPresent(cradle -> perBoneRenderConsumer.accept(cradle,
                (pass, bone, nodeCollector) -> {
                    PoseStack pose = pass.poseStack();
                    pose.pushPose();
                    // Lower the item so its bore lines up with the cradle at the chosen scale.
                    pose.translate(0.0F, -fit.scale() * (ITEM_ORIGIN_Y + fit.boreYPx() / 16.0F), 0.0F);
                    pose.scale(fit.scale(), fit.scale(), fit.scale());
                    gun.submit(pose, nodeCollector, pass.packedLight(), OverlayTexture.NO_OVERLAY, 0);
                    pose.popPose();
                }));
    }

    static Fit fit(FirearmType type) {
        // computeIfAbsent caches the fallback too, so a model that loads later is only seen after
        // clearFits.
        return FITS.computeIfAbsent(type.id(), id -> {
            BakedGeoModel model = GeckoLibResources.getBakedModels().getModel(CherryMod.id("item/" + id));
            if (model == null || model.isMissingno()) return new Fit(DEFAULT_SCALE, DEFAULT_BORE_Y_PX);
            GeoLocator muzzle = model.getLocator("muzzle").orElse(null);
            // Without a muzzle reaching forward (negative Z) the default seat is used.
            if (muzzle == null || muzzle.offsetZ() >= -1.0F) return new Fit(DEFAULT_SCALE, DEFAULT_BORE_Y_PX);
            // Scale so the muzzle ends up at a fixed forward reach, in model pixels.
            float reachPx = 18.4F;
            // For example, a muzzle at Z = -23 pixels gives scale 18.4 / 23 = 0.8.
            return new Fit(reachPx / -muzzle.offsetZ(), muzzle.offsetY());
        });
    }

    /** Drops the cached seats so they are recomputed from the current models. */
    public static void clearFits() {
        FITS.clear();
    }
}
