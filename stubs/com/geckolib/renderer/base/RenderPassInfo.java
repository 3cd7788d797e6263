// Stand-in for GeckoLib's RenderPassInfo: what one render pass of a GeckoLib model works with.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;

import org.jspecify.annotations.Nullable;

public record RenderPassInfo<R extends GeoRenderState>(GeoRenderer<?, ?, R> renderer, R renderState,
		PoseStack poseStack, BakedGeoModel model, int packedLight, int packedOverlay, int renderColor,
		boolean willRender) {
	public <D> @Nullable D getGeckolibData(DataTicket<D> ticket) {
		return renderState.getGeckolibData(ticket);
	}

	public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
		return renderState.getOrDefaultGeckolibData(ticket, defaultValue);
	}
}
