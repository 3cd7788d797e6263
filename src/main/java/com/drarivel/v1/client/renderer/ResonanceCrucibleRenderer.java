package com.drarivel.v1.client.renderer;

import com.drarivel.v1.client.model.ResonanceCrucibleModel;
import com.drarivel.v1.common.block.FusionRecipes;
import com.drarivel.v1.common.block.ResonanceCrucibleBlockEntity;
import com.drarivel.v1.common.item.CherryItems;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The crucible draws itself: {@link #addRenderData} copies the client mirror
 * ({@link ResonanceCrucibleBlockEntity#contents()}) into GeckoLib data that the submit phase reads
 * back out.
 * <p>
 * The <em>hologram</em> is the part that teaches. Items orbiting a crucible mean nothing to a
 * player who never met the system, so above the ingredients we draw what the crucible <em>wants</em>
 * and how close you are: each required catalyst with present/required, then "ready" once the
 * equipment is in, then a progress % once it burns. It reads the same mirror, so it is in the
 * render snapshot like everything else here.
 */
public class ResonanceCrucibleRenderer extends GeoBlockRenderer<ResonanceCrucibleBlockEntity, BlockEntityRenderState> {

    static final DataTicket<Visual> VISUAL = DataTicket.create("cherry_resonance_crucible_visual", Visual.class);

    /** Beyond this the text is a stain on the screen, not information. */
    static final double HOLOGRAM_RANGE = 12.0;
    /** Heights of the orbiting items and of the hologram text above the block. */
    static final double ORBIT_Y = 2.0;
    static final double HOLOGRAM_Y = 2.75;

    /**
     * Packed light at maximum block and sky level, so whatever uses it is not darkened by its
     * surroundings.
     */
    static final int FULL_BRIGHT = 0x00F000F0;

    /* Hologram palette. */
    static final int GLOW = 0xFFFF6FB1;
    static final int CYAN = 0xFF7FE3FF;
    static final int WHITE = 0xFFECEFF3;

    /** The frozen picture handed to the submit phase. {@code lines} are already formatted. */
    record Visual(List<ItemStackRenderState> orbit, @Nullable ItemStackRenderState result, List<Line> lines,
                  double time, float progress, boolean fusing) {
    }

    record Line(net.minecraft.util.FormattedCharSequence text, int colour) {
    }

    private final ItemModelResolver itemModelResolver;
    private final Font font;

    public ResonanceCrucibleRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new ResonanceCrucibleModel());
        this.itemModelResolver = context.itemModelResolver();
        this.font = context.font();
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /** Drawn from further away so the hologram can be read across a room. */
    public int getViewDistance() {
        return 96;
    }

    @Override
    public void addRenderData(ResonanceCrucibleBlockEntity crucible, @Nullable Void relatedObject,
                              BlockEntityRenderState renderState, float partialTick) {
        Level level = crucible.getLevel();
        if (level == null) {
            return;
        }
        // The block position packed into a long and cut to an int seeds item model variation, so
        // each crucible keeps a stable look. Orbit items use seed plus index and the result uses
        // seed minus one, so none share a seed.
        int seed = (int) crucible.getBlockPos().asLong();
        List<ItemStackRenderState> orbit = new ArrayList<>();
        for (ItemStack stack : crucible.contents()) {
            if (stack.isEmpty()) {
                continue;
            }
            ItemStackRenderState state = new ItemStackRenderState();
            itemModelResolver.updateForTopItem(state, stack, ItemDisplayContext.GROUND, level, null, seed + orbit.size());
            orbit.add(state);
        }
        ItemStackRenderState result = null;
        if (crucible.hasResult()) {
            result = new ItemStackRenderState();
            itemModelResolver.updateForTopItem(result, crucible.result(), ItemDisplayContext.GROUND, level, null, seed - 1);
        }
        renderState.addGeckolibData(VISUAL, new Visual(orbit, result, hologram(crucible, partialTick),
                level.getGameTime() + partialTick, crucible.isFusing() ? crucible.fusionProgress(partialTick) : 0f,
                crucible.isFusing()));
    }

    /** What the crucible is waiting for, rendered from the synced mirror with the same rules the
     *  fusion matches against. */
    List<Line> hologram(ResonanceCrucibleBlockEntity crucible, float partialTick) {
        List<Line> lines = new ArrayList<>();
        // The checks go from most to least advanced and return at the first match: finished
        // result, then fusing, then a recipe match, then a catalyst present, then the catalyst
        // tally.
        if (crucible.hasResult()) {
            lines.add(line(Component.translatable("hologram.cherry.crucible.complete",
                    crucible.result().getHoverName()), CYAN));
            return lines;
        }
        if (crucible.isFusing()) {
            lines.add(line(Component.translatable("hologram.cherry.crucible.fusing",
                    Math.round(crucible.fusionProgress(partialTick) * 100)), GLOW));
            return lines;
        }
        List<ItemStack> contents = crucible.contents();
        if (FusionRecipes.find(contents).isPresent()) {
            lines.add(line(Component.translatable("hologram.cherry.crucible.ready"), CYAN));
            return lines;
        }
        // A catalyst is present but no recipe matches yet, so the hint asks for the equipment
        // instead of listing catalysts.
        if (contents.stream().anyMatch(stack -> stack.is(CherryItems.ASTRAL_CATALYST))) {
            lines.add(line(Component.translatable("hologram.cherry.crucible.add_equipment"), GLOW));
            return lines;
        }
        for (FusionRecipes.Requirement requirement : FusionRecipes.catalystProgress(contents)) {
            // Present above required still counts as met and is shown in cyan.
            boolean met = requirement.present() >= requirement.required();
            lines.add(line(Component.translatable("hologram.cherry.crucible.requirement",
                    new ItemStack(requirement.item()).getHoverName(),
                    requirement.present(), requirement.required()), met ? CYAN : WHITE));
        }
        return lines;
    }

    private static Line line(Component text, int colour) {
        return new Line(text.getVisualOrderText(), colour);
    }

    @Override
    public void submit(BlockEntityRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(renderState, poseStack, collector, camera);

        Visual visual = renderState.getGeckolibData(VISUAL);
        // Returning here draws only the base model. The level can be null in addRenderData, and
        // then no Visual is stored.
        if (visual == null) {
            return;
        }
        int count = visual.orbit().size();
        double spin = visual.fusing() ? 0.16 : 0.04;
        // While fusing, the orbit shrinks from 0.42 to 0.12 as progress runs from 0 to 1, pulling
        // the items into the bowl.
        double radius = visual.fusing() ? 0.42 - 0.30 * visual.progress() : 0.42;
        for (int i = 0; i < count; i++) {
            // Items are spaced evenly around the circle, so with 3 items each is a third of a turn
            // apart. This loop only runs when count is above zero, so the division never sees
            // zero.
            double angle = visual.time() * spin + (Math.PI * 2 * i) / count;
            poseStack.pushPose();
            poseStack.translate(0.5 + Math.cos(angle) * radius,
                    ORBIT_Y + Math.sin(visual.time() * 0.10 + i) * 0.04,
                    0.5 + Math.sin(angle) * radius);
            poseStack.rotate(Axis.YP.rotation((float) -angle));
            poseStack.scale(0.45f, 0.45f, 0.45f);
            visual.orbit().get(i).submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        ItemStackRenderState result = visual.result();
        if (result != null) {
            poseStack.pushPose();
            poseStack.translate(0.5, ORBIT_Y + 0.10 + Math.sin(visual.time() * 0.08) * 0.05, 0.5);
            poseStack.rotate(Axis.YP.rotation((float) (visual.time() * 0.05)));
            poseStack.scale(0.7f, 0.7f, 0.7f);
            // The result uses full brightness rather than block light, so it glows whatever the
            // lighting.
            result.submit(poseStack, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        /* Hologram text, only drawn within HOLOGRAM_RANGE of the camera. */
        double dx = camera.pos.x - (renderState.blockPos.getX() + 0.5);
        double dy = camera.pos.y - (renderState.blockPos.getY() + 1.0);
        double dz = camera.pos.z - (renderState.blockPos.getZ() + 0.5);
        // Comparing squared distances avoids a square root: a camera 12 blocks away gives 144,
        // which is not above 144, so it is still drawn.
        if (visual.lines().isEmpty() || dx * dx + dy * dy + dz * dz > HOLOGRAM_RANGE * HOLOGRAM_RANGE) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.5, HOLOGRAM_Y, 0.5);
        poseStack.rotate(camera.orientation); // face the eye; centred above the bowl
        // The negative Y scale flips text upright, because font coordinates grow downward. At 0.02
        // each text unit is one fiftieth of a block.
        poseStack.scale(0.02f, -0.02f, 0.02f);
        // Lines are 10 units apart and start at minus the block height, so the stack ends at the
        // anchor and grows upward. Three lines begin at -30.
        float y = -visual.lines().size() * 10f;
        for (Line line : visual.lines()) {
            collector.submitText(poseStack, -font.width(line.text()) / 2f, y, line.text(), false,
                    Font.DisplayMode.NORMAL, FULL_BRIGHT, line.colour(), 0x40000000, 0);
            y += 10f;
        }
        poseStack.popPose();
    }
}
