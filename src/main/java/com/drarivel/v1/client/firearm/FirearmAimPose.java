package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The first-person aim and sprint-carry correction for firearm items, captured per frame and
 * applied to the item's pose stack.
 */
public final class FirearmAimPose {
    /**
     * @param left whether the item renders in the left hand; the pose is mirrored in that case.
     */
    public record Aim(FirearmAdsPoses.Pose pose, float progress, boolean left, float sprint) {
    }

    /** The point the sprint carry turns about, in eye space. */
    static final Vector3f SPRINT_PIVOT = new Vector3f(0.6408F, -0.4506F, -0.8177F);

    /** The full sprint-carry rotation. */
    static final Quaternionf SPRINT_TURN = new Quaternionf().rotationXYZ(
            (float) Math.toRadians(-18.0), (float) Math.toRadians(28.0), (float) Math.toRadians(18.0));

    /** The translation added at full sprint-carry weight. */
    static final Vector3f SPRINT_SHIFT = new Vector3f(-0.0200F, -0.0600F, 0.0400F);

    /**
     * Carries the captured Aim from capture to apply within one render pass.
     */
    public static final DataTicket<Aim> AIM = DataTicket.create("cherry_firearm_aim", Aim.class);

    private FirearmAimPose() {
    }

    /** The correction to apply this frame, or null when it is plain first-person. */
    public static @Nullable Aim capture(CherryFirearmItem gun, GeoItemRenderer.RenderData data, float partialTick) {
        Minecraft client = Minecraft.getInstance();
        ItemDisplayContext mode = data.renderPerspective();
        // Only the local player's own first-person render gets corrected.
        if (client.player == null || data.itemOwner() != client.player || !mode.firstPerson()) {
            return null;
        }
        boolean left = mode == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean mainArmLeft = client.player.getMainArm() == HumanoidArm.LEFT;
        // Only the main-hand render of the type FirearmAim is tracking gets corrected, so an
        // off-hand copy or a just-switched gun is left alone.
        if (left != mainArmLeft || !gun.type().id().equals(FirearmAim.type())) {
            return null;
        }
        FirearmAdsPoses.Pose pose = FirearmAdsPoses.BY_TYPE.get(gun.type().id());
        float progress = FirearmAim.progress(partialTick);
        float sprint = FirearmAim.sprint(partialTick);
        // Returns null when both weights are zero, so apply does nothing for plain first-person.
        return pose == null || (progress <= 0.0F && sprint <= 0.0F)
                ? null : new Aim(pose, progress, left, sprint);
    }

    /** The current model-view matrix, used as the map from pose space to eye space. */
    public static Matrix4f eyeFromPose() {
        // A copy is returned so callers can invert or multiply it without touching the shared
        // stack.
        return new Matrix4f(RenderSystem.getModelViewStack());
    }

    /** Applies the aim and sprint corrections, built in eye space, to the top of the pose stack. */
    public static void apply(RenderPassInfo<GeoRenderState> info) {
        Aim aim = info.getOrDefaultGeckolibData(AIM, null);
        if (aim == null) {
            return;
        }
        FirearmAdsPoses.Pose pose = aim.pose();
        float t = aim.progress();
        float flip = aim.left() ? -1.0F : 1.0F;
        // Mirror the rotation's y and z axes for the left hand.
        Quaternionf full = new Quaternionf(pose.qx(), flip * pose.qy(), flip * pose.qz(), pose.qw());
        // Slerp from identity scales the rotation by the aim weight; translation scales linearly
        // below.
        Quaternionf turn = new Quaternionf().slerp(full, t);
        Matrix4f correction = new Matrix4f().translation(
                        flip * pose.tx() * t, pose.ty() * t, pose.tz() * t)
                .rotate(turn);
        float s = aim.sprint();
        if (s > 0.0F) {
            Quaternionf sprintFull = new Quaternionf(
                    SPRINT_TURN.x, flip * SPRINT_TURN.y, flip * SPRINT_TURN.z, SPRINT_TURN.w);
            Quaternionf sprintTurn = new Quaternionf().slerp(sprintFull, s);
            Vector3f pivot = new Vector3f(flip * SPRINT_PIVOT.x, SPRINT_PIVOT.y, SPRINT_PIVOT.z);
            // Rotates about the pivot (move to pivot, turn, move back), then adds the weighted
            // shift.
            Matrix4f carry = new Matrix4f()
                    .translation(new Vector3f(flip * SPRINT_SHIFT.x, SPRINT_SHIFT.y, SPRINT_SHIFT.z)
                            .mul(s).add(pivot))
                    .rotate(sprintTurn).translate(new Vector3f(pivot).negate());
            // Sprint carry is applied after the aim correction in eye space.
            correction = carry.mul(correction, new Matrix4f());
        }
        Matrix4f eye = eyeFromPose();
        // Conjugating by the eye matrix turns the eye-space correction into pose space, so it is
        // applied relative to the camera and not the item's local axes.
        Matrix4f inPose = new Matrix4f(eye).invert().mul(correction).mul(eye);
        PoseStack.Pose top = info.poseStack().last();
        top.pose().set(new Matrix4f(inPose).mul(top.pose()));
        // The normal matrix gets the same correction so lighting follows the moved item.
        top.normal().set(inPose.normal(new Matrix3f()).mul(top.normal()));
    }
}
