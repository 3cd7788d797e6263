package com.drarivel.v1.client.firearm;

import com.drarivel.v1.CherryMod;
import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The reticle drawn on the {@link #LENS_BONE lens} bone of holo-sight guns, in the local player's own first-person
 * view. The gun type picks the reticle style and so the pipeline; the lens's own cubes are drawn with it in place of
 * the bone, which is hidden. While the scope is active the cross is drawn through a pipeline that also samples the
 * scope's textures, and while the player is EMP-jammed the lens falls back to a plain translucent type.
 */
public final class FirearmHoloSight extends GeoRenderLayer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> {
	/** Which reticle to draw on a lens, which is what picks the shader. */
	public enum Style {
		/** The CP9's reticle. */
		DOT,

		/** The CR14's reticle. */
		RING,

		/** The CS50's reticle, also used for the scope view through {@link FirearmScope}. */
		CROSS
	}

	/** The reticle style for each firearm type id; types not listed have no holo sight. */
	public static final Map<String, Style> BY_TYPE = Map.of(
			"cr14", Style.RING,
			"cp9", Style.DOT,
			"cs50", Style.CROSS);

	/** The bone the reticle is drawn on. */
	public static final String LENS_BONE = "lens";

	/** Carries the style captured for this frame from {@link #addRenderData} to {@link #addPerBoneRender}. */
	public static final DataTicket<Style> STYLE = DataTicket.create("cherry_firearm_holo_sight", Style.class);

	/**
	 * All reticle pipelines share one shader and differ only by define; cull is off so the lens
	 * can be seen from both sides.
	 */
	public static final RenderPipeline DOT_PIPELINE = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(CherryMod.id("pipeline/firearm_holo_sight_dot"))
					.withVertexShader(CherryMod.id("core/firearm_holo_sight"))
					.withFragmentShader(CherryMod.id("core/firearm_holo_sight"))
					.withShaderDefine("RETICLE_DOT")
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withBindGroupLayout(BindGroupLayouts.SAMPLER1)
					.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
					.withCull(false)
					.build());

	public static final RenderPipeline RING_PIPELINE = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(CherryMod.id("pipeline/firearm_holo_sight_ring"))
					.withVertexShader(CherryMod.id("core/firearm_holo_sight"))
					.withFragmentShader(CherryMod.id("core/firearm_holo_sight"))
					.withShaderDefine("RETICLE_RING")
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withBindGroupLayout(BindGroupLayouts.SAMPLER1)
					.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
					.withCull(false)
					.build());

	/** The CS50's cross on its lens. */
	public static final RenderPipeline CROSS_PIPELINE = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(CherryMod.id("pipeline/firearm_holo_sight_cross"))
					.withVertexShader(CherryMod.id("core/firearm_holo_sight"))
					.withFragmentShader(CherryMod.id("core/firearm_holo_sight"))
					.withShaderDefine("RETICLE_CROSS")
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withBindGroupLayout(BindGroupLayouts.SAMPLER1)
					.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
					.withCull(false)
					.build());

	/** Samplers for the scope's colour, depth and info textures. */
	public static final BindGroupLayout SCOPE_SAMPLERS = BindGroupLayout.builder()
			.withUniform("ScopeColour", UniformType.COMBINED_IMAGE_SAMPLER)
			.withUniform("ScopeDepth", UniformType.COMBINED_IMAGE_SAMPLER)
			.withUniform("ScopeInfo", UniformType.COMBINED_IMAGE_SAMPLER)
			.build();

	/** The cross drawn while the scope is active, also sampling the scope's textures. */
	public static final RenderPipeline SCOPE_THERMAL_PIPELINE = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(CherryMod.id("pipeline/firearm_scope_thermal"))
					.withVertexShader(CherryMod.id("core/firearm_holo_sight"))
					.withFragmentShader(CherryMod.id("core/firearm_holo_sight"))
					.withShaderDefine("RETICLE_CROSS")
					.withShaderDefine("SCOPE_THERMAL")
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withBindGroupLayout(BindGroupLayouts.SAMPLER1)
					.withBindGroupLayout(SCOPE_SAMPLERS)
					.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
					.withCull(false)
					.build());

	/** Render types cached by style (or scope) and texture. */
	private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

	public FirearmHoloSight(GeoRenderer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> renderer) {
		super(renderer);
	}

	/** Touches the pipelines once so their registration runs at mod init, not inside some frame's submit. */
	public static void init() {
		// Reading the fields forces the static registrations to run here.
		if (DOT_PIPELINE == null || RING_PIPELINE == null || CROSS_PIPELINE == null || SCOPE_THERMAL_PIPELINE == null) {
			throw new IllegalStateException("the holo sight pipelines are missing");
		}
	}

	/** The cached translucent type drawing one reticle style over the lens's {@code texture}. */
	public static RenderType type(Style style, Identifier texture) {
		RenderPipeline pipeline = switch (style) {
			case DOT -> DOT_PIPELINE;
			case RING -> RING_PIPELINE;
			case CROSS -> CROSS_PIPELINE;
		};
		// The cache key is the style plus the texture, so each pairing builds exactly one
		// RenderType; the map is concurrent because lookups may come off the render thread.
		return TYPES.computeIfAbsent(style.name() + '|' + texture, key -> RenderType.create(
				"cherry_firearm_holo_sight_" + style.name().toLowerCase(Locale.ROOT),
				RenderSetup.builder(pipeline)
						.withTexture("Sampler0", texture)
						.useLightmap()
						.useOverlay()
						.sortOnUpload()
						.setOutline(RenderSetup.OutlineProperty.NONE)
						.createRenderSetup()));
	}

	/** The cached type drawing the cross over the live scope view, binding the scope's textures. */
	public static RenderType scopeType(Identifier texture) {
		// Uses the "SCOPE|" prefix so these entries never share a key with the style entries.
		return TYPES.computeIfAbsent("SCOPE|" + texture, key -> RenderType.create(
				"cherry_firearm_scope_thermal",
				RenderSetup.builder(SCOPE_THERMAL_PIPELINE)
						.withTexture("Sampler0", texture)
						.withTexture("ScopeColour", FirearmScope.COLOUR,
								() -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR))
						.withTexture("ScopeDepth", FirearmScope.DEPTH,
								() -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST))
						.withTexture("ScopeInfo", FirearmScope.INFO,
								() -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST))
						.useLightmap()
						.useOverlay()
						.sortOnUpload()
						.setOutline(RenderSetup.OutlineProperty.NONE)
						.createRenderSetup()));
	}

	/**
	 * The style to draw, or null when the gun isn't held by the local player, isn't drawn in first person, or has no
	 * reticle.
	 */
	public static @Nullable Style capture(CherryFirearmItem gun, GeoItemRenderer.RenderData data) {
		Minecraft minecraft = Minecraft.getInstance();
		// Compared by reference to the local player; other players' guns and third-person views
		// get no reticle.
		if (minecraft.player == null || data.itemOwner() != minecraft.player || !data.renderPerspective().firstPerson()) {
			return null;
		}
		return BY_TYPE.get(gun.type().id());
	}

	/** Hides the lens bone whenever a reticle is drawn in its place. */
	public static void hideLens(RenderPassInfo<GeoRenderState> info, BoneSnapshots snapshots) {
		// The lens is hidden only when a style was captured, so guns with no reticle keep their
		// normal lens.
		if (info.getOrDefaultGeckolibData(STYLE, null) != null) {
			snapshots.ifPresent(LENS_BONE, snapshot -> snapshot.skipRender(true));
		}
	}

	@Override
	public void addRenderData(CherryFirearmItem gun, GeoItemRenderer.RenderData data, GeoRenderState renderState, float partialTick) {
		Style style = capture(gun, data);
		if (style != null) {
			renderState.addGeckolibData(STYLE, style);
		}
	}

	public void addPerBoneRender(RenderPassInfo<GeoRenderState> info, BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> consumer) {
		// No style captured: nothing to draw.
		Style style = info.getOrDefaultGeckolibData(STYLE, null);
		if (style == null) {
			return;
		}
		// A model without a lens bone draws nothing.
		info.model().getBone(LENS_BONE).ifPresent(lens ->
				consumer.accept(lens, (pass, bone, collector) -> draw(pass, bone, collector, style)));
	}

	/**
	 * Draws the lens bone's cubes with the reticle's render type, translated away from the bone's pivot point.
	 */
	static void draw(RenderPassInfo<GeoRenderState> pass, GeoBone bone, SubmitNodeCollector collector, Style style) {
		// Only cuboid bones with cubes have geometry to draw.
		if (!(bone instanceof CuboidGeoBone cuboid) || cuboid.cubes.length == 0) {
			return;
		}
		Identifier texture = pass.renderer().getTextureLocation(pass.renderState());
		int light = pass.packedLight();
		int overlay = pass.packedOverlay();
		int colour = pass.renderColor();
		PoseStack stack = pass.poseStack();

		stack.pushPose();
		// The same transform the bone would get on its own, so the cubes land where the hidden
		// lens would have been.
		bone.translateAwayFromPivotPoint(stack);
		RenderType drawn;
		// The jam check comes before the style, so a jammed player sees no reticle at all,
		// including through the scope.
		if (FirearmEmp.localJammed()) {
			// While jammed the lens draws as a plain translucent texture, with no reticle.
			drawn = RenderTypes.entityTranslucent(texture);
		} else {
			// The cross reads the live scope view while the scope is active.
			boolean scoped = style == Style.CROSS && FirearmScope.active();
			drawn = scoped ? scopeType(texture) : type(style, texture);
		}
		collector.submitCustomGeometry(stack, drawn, (pose, consumer) -> {
			// A fresh stack holding only the submitted pose, because the outer stack has already
			// been popped by the time this callback runs.
			PoseStack local = new PoseStack();
			local.last().set(pose);
			for (GeoCube cube : cuboid.cubes) {
				cube.render(local, consumer, light, overlay, colour);
			}
		});
		stack.popPose();
	}
}
