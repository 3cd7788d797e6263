// Stand-in for Minecraft's EntityRenderer: only the members Cherry calls or overrides; it draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity: takes a render state from the entity, then submits it. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	/** Full sky and block light, packed; the stand-in level keeps no light. */
	private static final int FULL_BRIGHT = 0xF000F0;

	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	/** Whether the entity is drawn this frame: its box is in the view. */
	public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
		// Minecraft also checks distance and noCulling and widens the box; here only the box
		// counts.
		return frustum.isVisible(entity.getBoundingBox());
	}

	/** Takes the entity's position between its last and current tick, its age and its light. */
	public void extractRenderState(T entity, S state, float partialTick) {
		state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
		state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
		state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
		state.ageInTicks = entity.tickCount + partialTick;
		state.lightCoords = FULL_BRIGHT;
	}

	/** Submits the state for drawing; the base draws nothing of its own. */
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}
}
