// Stand-in for GeckoLib's GeoItemRenderer: only the members Cherry calls, doing plain work; it draws nothing.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class GeoItemRenderer<T extends Item & GeoAnimatable>
		implements GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState> {
	private final GeoModel<T> model;
	private final List<GeoRenderLayer<T, RenderData, GeoRenderState>> renderLayers = new ArrayList<>();

	public GeoItemRenderer(GeoModel<T> model) {
		this.model = model;
	}

	public GeoItemRenderer<T> withRenderLayer(GeoRenderLayer.Factory<T, RenderData, GeoRenderState> factory) {
		renderLayers.add(factory.create(this));
		return this;
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public List<GeoRenderLayer<T, RenderData, GeoRenderState>> getRenderLayers() {
		return renderLayers;
	}

	/** Places the item in a render pass; the stand-in runs no pass. */
	public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
	}

	/** The stack being drawn, who holds it, the display context and the level. */
	public record RenderData(ItemStack itemStack, @Nullable ItemOwner itemOwner, ItemDisplayContext renderPerspective,
			@Nullable ClientLevel level) {
	}
}
