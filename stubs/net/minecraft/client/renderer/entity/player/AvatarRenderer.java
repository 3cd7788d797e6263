// Stand-in for Minecraft's AvatarRenderer: the player model's renderer; it draws nothing.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

public class AvatarRenderer<T extends AbstractClientPlayer> extends EntityRenderer<T, EntityRenderState> {
	public AvatarRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public EntityRenderState createRenderState() {
		return new EntityRenderState();
	}

	/** Submits the right arm with the given skin; the stand-in draws nothing. */
	public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, Identifier skin,
			boolean sleeve) {
	}

	public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, Identifier skin,
			boolean sleeve) {
	}
}
