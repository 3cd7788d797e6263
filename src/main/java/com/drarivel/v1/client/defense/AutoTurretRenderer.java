package com.drarivel.v1.client.defense;

import com.drarivel.v1.common.defense.AutomaticTurretBlockEntity;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * Geckolib block renderer for the automatic turret: the geo model with a glow layer, the
 * {@link TurretGunLayer} gun model, the host block's facing, and the {@code yaw} and
 * {@code pitch} bones driven by the turret's aim.
 */
public class AutoTurretRenderer extends GeoBlockRenderer<AutomaticTurretBlockEntity, BlockEntityRenderState> {

    /** The turret's interpolated aim, captured per frame into the render state. */
    public static final DataTicket<Float> YAW = DataTicket.create("cherry_turret_yaw", Float.class);
    public static final DataTicket<Float> ELEVATION = DataTicket.create("cherry_turret_elevation", Float.class);

    public AutoTurretRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new AutoTurretModel());
        // Stock emissive glow layer.
        withRenderLayer(AutoGlowingGeoLayer::new);
        // The mounted gun.
        withRenderLayer(renderer -> new TurretGunLayer(renderer, context.itemModelResolver()));
    }

    @Override
    public void captureDefaultRenderState(AutomaticTurretBlockEntity turret, @Nullable Void relatedObject,
                                          BlockEntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(turret, relatedObject, renderState, partialTick);
        // Yaw and elevation are sampled at the partial tick so the aim turns smoothly between
        // ticks.
        renderState.addGeckolibData(YAW, turret.displayYaw(partialTick));
        renderState.addGeckolibData(ELEVATION, turret.displayElevation(partialTick));
    }

    // Orients the model by the host block's FACING, about the block's centre.
    protected void tryRotateByBlockstate(RenderPassInfo<BlockEntityRenderState> renderPassInfo, PoseStack poseStack) {
        // Falls back to UP when the render state has no facing.
        Direction facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.UP);

        // Rotates about the block's mid-height, so the model keeps its place in the block for any
        // facing.
        poseStack.rotateAround(facing.getRotation(), 0.0f, 0.5f, 0.0f);
    }

    /**
     * Turns the {@code yaw} bone and elevates the {@code pitch} bone from the captured aim.
     * Degrees in, radians out.
     */
    public void adjustModelBonesForRender(RenderPassInfo<BlockEntityRenderState> renderPassInfo, BoneSnapshots bones) {
        float yaw = renderPassInfo.getOrDefaultGeckolibData(YAW, 0f);
        float elevation = renderPassInfo.getOrDefaultGeckolibData(ELEVATION, 0f);
        // Yaw is negated to turn the bone the same way as the aim; an absent bone is skipped.
        bones.ifPresent("yaw", bone -> bone.setRotY((float) -Math.toRadians(yaw)));
        bones.ifPresent("pitch", bone -> bone.setRotX((float) Math.toRadians(elevation)));
    }
}
