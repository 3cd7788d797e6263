package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.firearm.FirearmLaser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

import org.joml.Matrix4fStack;

/**
 * A separate late pass for the laser beams, drawn over the main render target after the level.
 */
public final class CherryLateGlass {

    /** The nodes submitted for the late pass. */
    public static final SubmitNodeStorage LATE = new SubmitNodeStorage();

    private CherryLateGlass() {}

    /** Discard any nodes left in the late storage without rendering them. */
    public static void drainStale() {
        // Each phase is sorted into a consumer that ignores every node, so the storage empties and
        // nothing is drawn.
        LATE.drainPhases(phase -> phase.sortInto((node, sorted) -> {}));
    }

    /** Submit the laser beams and draw them over the main render target. */
    public static void render(GameRenderer gameRenderer) {
        // Apply the camera's view rotation to the model view for this pass.
        Matrix4fStack storedModelView = RenderSystem.getModelViewStack();
        // The push is undone by the pop in the finally block, so the shared model-view stack stays
        // balanced even if submitting or drawing throws.
        storedModelView.pushMatrix();
        try {
            storedModelView.mul(gameRenderer.gameRenderState().levelRenderState.cameraRenderState.viewRotationMatrix);
            // Queue this frame's laser beams.
            FirearmLaser.submit(LATE, gameRenderer.gameRenderState().levelRenderState.cameraRenderState,
                    Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
            try (FeatureRenderDispatcher.PreparedFrame prepared = gameRenderer.featureRenderDispatcher().prepareFrame(LATE)) {
                // When nothing was submitted the method returns before opening a pass; the finally
                // block still pops the matrix.
                if (prepared.isEmpty()) return;
                RenderTarget main = gameRenderer.mainRenderTarget();
                // No clear: keep the colour and depth the level left behind
                try (RenderPass scratch = RenderSystem.getDevice().createCommandEncoder()
                        .createRenderPass(() -> "Cherry late glass", main.getColorTextureView(), Optional.empty(),
                                main.getDepthTextureView(), OptionalDouble.empty())) {
                    // a new pass has no uniforms bound
                    RenderSystem.bindDefaultUniforms(scratch);
                    // Drawing goes into the level's own colour and depth targets, so the beams are
                    // depth-tested against the world already drawn.
                    FeatureRenderDispatcher.renderAllFeatures(scratch, prepared);
                }
            }
        } finally {
            storedModelView.popMatrix();
        }
    }
}
