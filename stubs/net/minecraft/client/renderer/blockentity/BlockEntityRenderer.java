// Stand-in for Minecraft's BlockEntityRenderer: only the members Cherry calls or overrides.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws one kind of block entity: takes a render state from it, then submits it. */
public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
	/** Full sky and block light, packed; the stand-in level keeps no light. */
	int FULL_BRIGHT = 0xF000F0;

	S createRenderState();

	/** Takes the block entity's position, state and light. */
	default void extractRenderState(T blockEntity, S state, float partialTick, Vec3 cameraPosition,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		state.blockPos = blockEntity.getBlockPos();
		state.blockState = blockEntity.getBlockState();
		state.lightCoords = FULL_BRIGHT;
	}

	void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera);

	/** Whether it is drawn while its block is out of view. */
	default boolean shouldRenderOffScreen() {
		return false;
	}

	/** How far from the camera, in blocks, it is still drawn. */
	default int getViewDistance() {
		return 64;
	}
}
