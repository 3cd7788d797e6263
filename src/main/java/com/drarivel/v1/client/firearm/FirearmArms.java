/*
 * Gives the local player visible arms in first person that hold the firearm model. addRenderData
 * checks that this is the local player's own main-hand first-person render and, if so, publishes
 * the main arm. addPerBoneRender then hooks the parent bone of each hand locator. drawArm finds
 * the locator in eye space through FirearmAimPose.eyeFromPose and builds the arm pose with
 * armMatrix. It converts that pose back into pose space and renders a vanilla player arm between
 * pushPose and popPose.
 */
package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoLocator;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the local player's arms in first person, each reaching from a fixed shoulder point to
 * the gun model's {@code hand_right} / {@code hand_left} locator.
 */
public final class FirearmArms extends GeoRenderLayer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> {
    /** Shoulder positions in eye space for a right-handed player; x is mirrored for left-handed players. */
    static final Vector3f GRIP_SHOULDER = new Vector3f(1.05F, -1.05F, -0.30F);
    /**
     * Used for the hand_left locator, which is drawn with the arm opposite the main arm.
     */
    static final Vector3f SUPPORT_SHOULDER = new Vector3f(-0.20F, -1.05F, -0.35F);

    /** The player's main arm, published only when this is the main-hand first-person render. */
    public static final DataTicket<HumanoidArm> MAIN_ARM = DataTicket.create("cherry_firearm_arms", HumanoidArm.class);

    public FirearmArms(GeoRenderer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> renderer) {
        super(renderer);
    }

    @Override
    public void addRenderData(CherryFirearmItem animatable, GeoItemRenderer.RenderData relatedObject,
                              GeoRenderState renderState, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        AbstractClientPlayer player = client.player;
        // Any failed check publishes nothing, so addPerBoneRender later returns without drawing.
        if (player == null || relatedObject.itemOwner() != player
                || !relatedObject.renderPerspective().firstPerson() || player.isInvisible()) return;
        HumanoidArm main = player.getMainArm();
        boolean left = relatedObject.renderPerspective() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Publishes only when the rendered hand is the main arm. For a right-handed player
        // rendered as FIRST_PERSON_RIGHT_HAND, false == false holds; the off-hand render is
        // skipped.
        if (left == (main == HumanoidArm.LEFT)) renderState.addGeckolibData(MAIN_ARM, main);
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<GeoRenderState> renderPassInfo,
                                 BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> perBoneRenderConsumer) {
        HumanoidArm main = renderPassInfo.getOrDefaultGeckolibData(MAIN_ARM, null);
        // A missing ticket means this pass is not the main-hand first-person render.
        if (main == null) return;
        GeoLocator elemRight = renderPassInfo.model().locators().get("hand_right");
        GeoLocator elemLeft = renderPassInfo.model().locators().get("hand_left");
        if (elemRight != null) {
            // hand_right takes the main arm at GRIP_SHOULDER and hand_left the opposite arm at
            // SUPPORT_SHOULDER; a model lacking either locator simply draws no arm for it.
            perBoneRenderConsumer.accept(elemRight.parent(), (pass, bone, collector) ->
                    drawArm(pass, bone, collector, elemRight, main, GRIP_SHOULDER));
        }
        if (elemLeft != null) {
            perBoneRenderConsumer.accept(elemLeft.parent(), (pass, bone, collector) ->
                    drawArm(pass, bone, collector, elemLeft, main.getOpposite(), SUPPORT_SHOULDER));
        }
    }

    /** Renders one player arm so its hand lands on the given locator. */
    static void drawArm(RenderPassInfo<GeoRenderState> pass, GeoBone bone, SubmitNodeCollector collector,
                        GeoLocator hand, HumanoidArm arm, Vector3f rightHandedShoulder) {
        Minecraft client = Minecraft.getInstance();
        AbstractClientPlayer player = client.player;
        // Arm rendering goes through the player's AvatarRenderer; any other renderer type draws
        // nothing.
        if (player == null || !(client.getEntityRenderDispatcher().getRenderer(player) instanceof AvatarRenderer<?> arms)) return;
        PoseStack ps = pass.poseStack();
        // Locator offsets are in model pixels relative to the bone pivot, so they are divided by
        // 16 into blocks, then taken through the current pose and the eye matrix.
        Matrix4f eye = FirearmAimPose.eyeFromPose();
        // Hand locator position in eye space.
        Vector3f h = eye.transformPosition(new Matrix4f(ps.last().pose()).transformPosition(new Vector3f(
                (hand.offsetX() - bone.pivotX()) / 16.0F, (hand.offsetY() - bone.pivotY()) / 16.0F,
                (hand.offsetZ() - bone.pivotZ()) / 16.0F)));
        boolean mirrored = player.getMainArm() == HumanoidArm.LEFT;
        Vector3f shoulder = new Vector3f(rightHandedShoulder);
        // Left-handed players mirror the shoulder across x, matching the mirrored held pose.
        if (mirrored) shoulder.x = -shoulder.x;
        boolean right = arm == HumanoidArm.RIGHT;
        Matrix4f wanted = armMatrix(h, shoulder, right, player.getSkin().model() == PlayerModelType.SLIM);
        // Pre-multiplying by the inverse eye matrix cancels the model-view applied later, so the
        // arm ends up at wanted in eye space.
        Matrix4f placed = new Matrix4f(eye).invert().mul(wanted);
        ps.pushPose();
        // The top pose is replaced, not multiplied, so the gun bone's transforms do not affect the
        // arm.
        ps.last().pose().set(placed);
        ps.last().normal().set(placed.normal(new Matrix3f()));
        Identifier skin = player.getSkin().body().texturePath();
        if (right) arms.renderRightHand(ps, collector, pass.packedLight(), skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        else arms.renderLeftHand(ps, collector, pass.packedLight(), skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        ps.popPose();
    }

    /** Places the vanilla arm model along the shoulder-to-hand axis, with a 0.1 rad tilt about Z. */
    static Matrix4f armMatrix(Vector3f hand, Vector3f shoulder, boolean right, boolean slim) {
        // The unit shoulder-to-hand direction becomes the arm's local Y axis.
        Vector3f yv = new Vector3f(hand).sub(shoulder).normalize();
        // Removes from -X its component along yv, giving a sideways axis perpendicular to the arm.
        Vector3f xv = new Vector3f(-1.0F, 0.0F, 0.0F).add(new Vector3f(yv).mul(yv.x)).normalize();
        Vector3f zv = new Vector3f(xv).cross(yv);
        float roll = right ? 0.1F : -0.1F;
        Matrix3f point = new Matrix3f().rotationZ(roll);
        // Multiplying by the transposed tilt leaves the placed arm model rotated by roll about its
        // own Z.
        Matrix3f orientation = new Matrix3f(xv, yv, zv).mul(new Matrix3f(point).transpose());
        // Slim skins use a 2.5-pixel elbow height, otherwise 2; a right arm sits 5 pixels toward
        // -x.
        Vector3f elbow = new Vector3f(right ? -5.0F : 5.0F, slim ? 2.5F : 2.0F, 0.0F).div(16.0F);
        float wristX = slim ? (right ? -0.5F : 0.5F) : (right ? -1.0F : 1.0F);
        // The wrist lies 0.625 blocks (10 pixels) along the arm from the elbow, tilted by roll;
        // for a right non-slim arm the point before tilting is (-1/16, 0.625, 0).
        Vector3f wrist = point.transform(new Vector3f(wristX / 16.0F, 0.625F, 0.0F)).add(elbow);
        // Chosen so orientation times wrist plus origin equals hand, putting the wrist exactly on
        // the locator.
        Vector3f origin = new Vector3f(hand).sub(orientation.transform(new Vector3f(wrist)));
        return new Matrix4f().set(orientation).setTranslation(origin);
    }
}
