/*
 * Renders an escalator run from one belt entity by reposing named bones each frame. addRenderData
 * packs the path spec, phase, yaw, deck-local origin and module tops into the render state.
 * adjustModelBonesForRender turns the spec into a cached Run and asks EscalatorBones for
 * placements. place then moves, rotates, scales or hides each placed bone. Module tops travel as a
 * comma-separated string through encode and decode.
 */
package com.drarivel.v1.client.transit;

import com.drarivel.v1.client.renderer.CherryGlassTypes;
import com.drarivel.v1.client.renderer.GlassGeoLayer;
import com.drarivel.v1.common.deck.BeltTreads;
import com.drarivel.v1.common.transit.escalator.EscalatorBeltEntity;
import com.drarivel.v1.common.transit.escalator.EscalatorBones;
import com.drarivel.v1.common.transit.escalator.EscalatorHandrail;
import com.drarivel.v1.common.transit.escalator.EscalatorPath;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * One belt entity draws the whole run: its bones are posed from the run's path, treads and
 * handrail.
 */
public class EscalatorBeltRenderer extends GeoEntityRenderer<EscalatorBeltEntity, EntityRenderState> {

	/** The run's path spec. */
	static final DataTicket<String> PATH = DataTicket.create("cherry_escalator_path", String.class);

	/** The phase the tread lattice is drawn at. */
	public static final DataTicket<Double> PHASE = DataTicket.create("cherry_escalator_phase", Double.class);

	/** The belt's entity id. */
	public static final DataTicket<Integer> BELT = DataTicket.create("cherry_escalator_belt", Integer.class);

	/** The yaw the run faces. */
	static final DataTicket<Float> YAW = DataTicket.create("cherry_escalator_yaw", Float.class);

	/** The entity's deck-local position the bone pivots are expressed against. */
	static final DataTicket<Vec3> ORIGIN = DataTicket.create("cherry_escalator_origin", Vec3.class);

	/** The tops of this belt's modules, comma-separated. */
	static final DataTicket<String> TOPS = DataTicket.create("cherry_escalator_tops", String.class);

	/**
	 * Model pixels per block; a deck-local offset of 0.5 blocks becomes 8 pixels.
	 */
	static final double PX = 16.0;

	/** Parsed runs, cached by spec. */
	private final Map<String, Run> runs = new HashMap<>();

	/**
	 * A parsed path together with the treads and handrail built from it, made once per distinct
	 * spec by run.
	 */
	record Run(EscalatorPath path, BeltTreads treads, EscalatorHandrail handrail) {
	}

	public EscalatorBeltRenderer(EntityRendererProvider.Context context) {
		super(context, new EscalatorBeltModel());
		withRenderLayer(AutoGlowingGeoLayer::new);
		withRenderLayer(GlassGeoLayer::new);
	}

	@Override
	public @Nullable RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
		return CherryGlassTypes.opaque(texture);
	}

	@Override
	public void addRenderData(EscalatorBeltEntity belt, @Nullable Void relatedObject, EntityRenderState renderState, float partialTick) {
		// The spec string is the cache key in run, so belts with equal specs share one parsed Run
		// in this renderer.
		renderState.addGeckolibData(PATH, belt.path().spec());
		renderState.addGeckolibData(BELT, belt.getId());
		renderState.addGeckolibData(PHASE, belt.renderPhase(partialTick));
		renderState.addGeckolibData(YAW, belt.facing().toYRot());
		// The entity's interpolated position, in deck-local coordinates.
		renderState.addGeckolibData(ORIGIN, belt.deckPose().toLocal(belt.getPosition(partialTick)));
		// Stored as text because the ticket holds a String; decode turns it back into a list.
		renderState.addGeckolibData(TOPS, encode(belt.moduleTops()));
	}

	/**
	 * Same turn as the cabin: 180 minus the yaw, then a 0.01-block drop.
	 */
	protected void applyRotations(RenderPassInfo<EntityRenderState> renderPassInfo, PoseStack poseStack, float nativeScale) {
		float yaw = renderPassInfo.getOrDefaultGeckolibData(YAW, 0f);
		poseStack.rotate(Axis.YP.rotationDegrees(180f - yaw));
		poseStack.translate(0.0F, -0.01F, 0.0F);
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
		// A missing PATH gives the empty spec, for which run returns null and the bones stay as
		// modelled.
		Run run = run(renderPassInfo.getOrDefaultGeckolibData(PATH, ""));
		if (run == null) {
			return;
		}
		Vec3 origin = renderPassInfo.getOrDefaultGeckolibData(ORIGIN, Vec3.ZERO);
		double phase = drawnPhase(renderPassInfo, run.path().pitch());
		// A missing or malformed TOPS value decodes to an empty list.
		List<Double> tops = decode(renderPassInfo.getOrDefaultGeckolibData(TOPS, ""));
		for (EscalatorBones.Placement placement : EscalatorBones.pose(run.path(), run.treads(), run.handrail(), phase, tops)) {
			// Placements naming bones the model lacks are skipped by ifPresent.
			snapshots.ifPresent(placement.bone(), bone -> place(bone, placement, origin));
		}
	}

	/**
	 * The lattice phase this belt draws its treads at.
	 */
	private double drawnPhase(RenderPassInfo<EntityRenderState> renderPassInfo, double pitch) {
		return renderPassInfo.getOrDefaultGeckolibData(PHASE, 0.0);
	}

	/**
	 * skipRender is set from hidden on every call, so a bone hidden in one frame shows again once
	 * its placement is not hidden; a hidden bone returns before any transform is applied.
	 */
	static void place(BoneSnapshot snapshot, EscalatorBones.Placement placement, Vec3 origin) {
		snapshot.skipRender(placement.hidden());
		if (placement.hidden()) {
			return;
		}
		Vec3 pivot = placement.pivot();
		// Without a pivot only rotation and scale change, and the bone keeps its modelled
		// position.
		if (pivot != null) {
			GeoBone bone = snapshot.getBone();
			// Move the bone's pivot onto the target, in model pixels relative to the entity.
			Vec3 target = pivot.subtract(origin);
			// For example, a target 2 blocks up with a bone pivotY of 8 gives 32 - 8 = 24; Z is
			// negated before the same subtraction, so a target z of 1 with pivotZ 0 gives -16.
			snapshot.setTranslateY((float) (target.y * PX - bone.pivotY()));
			snapshot.setTranslateZ((float) (-target.z * PX - bone.pivotZ()));
		}
		snapshot.setRotX((float) placement.pitch());
		snapshot.setScaleY((float) placement.scaleY());
		snapshot.setScaleZ((float) placement.scaleZ());
	}

	/**
	 * Only successful parses are cached. An empty spec is never parsed, and a failing spec is
	 * parsed again on every call because nothing is stored for it.
	 */
	private @Nullable Run run(String spec) {
		Run cached = runs.get(spec);
		if (cached == null && !spec.isEmpty()) {
			try {
				EscalatorPath path = EscalatorPath.parse(spec);
				BeltTreads treads = BeltTreads.of(path);
				cached = new Run(path, treads, EscalatorHandrail.of(path, treads));
				runs.put(spec, cached);
			} catch (IllegalArgumentException bad) {
				// An unparseable spec leaves the bones as modelled.
				return null;
			}
		}
		return cached;
	}

	@Override
	protected AABB getBoundingBoxForCulling(EscalatorBeltEntity belt, float partialTick) {
		// Cull against the whole run, not the anchor's block.
		return belt.runBounds();
	}

	/**
	 * Joins the values with commas in Double's default text form, so [1.0, 2.5] gives "1.0,2.5"
	 * and an empty list gives "".
	 */
	static String encode(List<Double> tops) {
		StringBuilder text = new StringBuilder();
		for (double top : tops) {
			if (!text.isEmpty()) {
				text.append(',');
			}
			text.append(top);
		}
		return text.toString();
	}

	/**
	 * Reverses encode, so "1.0,2.5" gives [1.0, 2.5], while "1.0,x" gives an empty list.
	 */
	static List<Double> decode(String text) {
		List<Double> out = new ArrayList<>();
		if (text.isEmpty()) {
			return out;
		}
		// String.split drops trailing empty parts, so "1.0," still yields [1.0], but an empty
		// middle part fails to parse.
		for (String part : text.split(",")) {
			try {
				out.add(Double.parseDouble(part));
			} catch (NumberFormatException ignored) {
				return List.of(); // one bad entry discards all the tops
			}
		}
		return out;
	}
}
