package com.drarivel.v1.client.firearm;

import com.drarivel.v1.common.firearm.CherryFirearmItem;
import com.drarivel.v1.common.firearm.FirearmType;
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
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The gun's sight laser: a thin red beam from the model's {@code laser} locator to the aim point, with a
 * small glowing dot where it meets a block or an entity.
 *
 * <p>The locator's position is recorded per bone while the model renders, in eye space for first person
 * and in world space otherwise. The beams themselves are drawn later from {@link #submit}.
 */
public final class FirearmLaser extends GeoRenderLayer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> {
    /** Length of the beam when nothing is hit. */
    public static final double RANGE = 64.0;

    /** A laser sight is red. */
    public static final int RED = 0xFF;
    /**
     * Beam and dot colour channels, 0..255 each, passed straight to setColor.
     */
    public static final int GREEN = 0x24;
    public static final int BLUE = 0x24;

    /** The dot's radius per block of distance, so it keeps its apparent size. */
    static final float DOT_RADIUS = 0.0055F;

    /** The halo around the dot, relative to the core. */
    static final float HALO_SCALE = 2.6F;

    /** The beam's minimum width, and how much it widens per block of distance. */
    static final float BEAM_WIDTH = 0.006F;
    static final float BEAM_ANGULAR = 0.004F;

    /** Distance from the camera at which the first-person beam starts. */
    static final float FIRST_PERSON_START = 0.5F;

    /** Pulled back along the beam, so the dot stands off the surface it found rather than inside it. */
    static final double DOT_LIFT = 0.02;

    private static final DataTicket<Boolean> LASER = DataTicket.create("cherry_firearm_laser", Boolean.class);
    /** The entity holding the gun, so the recorded tip is keyed to the right player. */
    private static final DataTicket<Integer> OWNER = DataTicket.create("cherry_firearm_laser_owner", Integer.class);
    /** Whether the item was rendered in first person. */
    private static final DataTicket<Boolean> FIRST_PERSON = DataTicket.create("cherry_firearm_laser_first_person", Boolean.class);

    /** The barrel tip recorded in first person, in eye space. Kept until the next frame records one. */
    private static @Nullable Vector3f firstPersonEye;

    /**
     * The barrel tip recorded outside first person, in world space, keyed by the owner's entity id and
     * stamped with the frame it was recorded in.
     */
    private static final Map<Integer, Vec3> WORLD = new HashMap<>();
    /**
     * Kept with the same keys as WORLD; submit trims WORLD to these keys after sweeping.
     */
    private static final Map<Integer, Long> WORLD_FRAME = new HashMap<>();

    /** How many frames a recording stays valid for its owner. */
    static final long STALE_FRAMES = 5;

    /**
     * Counts submit calls, one per frame; it is the clock for STALE_FRAMES.
     */
    private static long frame;

    /** Whether the local player's last beam drawn from outside started from a recorded locator. */
    private static boolean lastFromModel;

    public FirearmLaser(GeoRenderer<CherryFirearmItem, GeoItemRenderer.RenderData, GeoRenderState> renderer) {
        super(renderer);
    }

    /** Tag the render state of a laser gun with its owner and perspective. */
    @Override
    public void addRenderData(CherryFirearmItem gun, GeoItemRenderer.RenderData data, GeoRenderState renderState, float partialTick) {
        // Only laser guns held by an entity are tagged; anything else leaves LASER unset and
        // records nothing.
        if (!gun.type().laser() || !(data.itemOwner() instanceof Entity owner)) {
            return;
        }
        renderState.addGeckolibData(LASER, true);
        renderState.addGeckolibData(OWNER, owner.getId());
        renderState.addGeckolibData(FIRST_PERSON, data.renderPerspective().firstPerson());
    }

    public void addPerBoneRender(RenderPassInfo<GeoRenderState> info,
                                 BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> boneCallback) {
        if (!info.getOrDefaultGeckolibData(LASER, false)) {
            return;
        }
        GeoLocator laser = info.model().locators().get("laser");
        if (laser == null) {
            return;
        }
        // -1 stands in when the owner tag is absent; the LASER check above means it is normally
        // set.
        int owner = info.getOrDefaultGeckolibData(OWNER, -1);
        boolean firstPerson = info.getOrDefaultGeckolibData(FIRST_PERSON, false);

        // Record the locator under its parent bone's pose.
        boneCallback.accept(laser.parent(), (pass, bone, collector) -> record(pass, bone, laser, owner, firstPerson));
    }

    static void record(RenderPassInfo<GeoRenderState> pass, GeoBone bone, GeoLocator laser,
                       int owner, boolean firstPerson) {
        PoseStack stack = pass.poseStack();

        // The locator stores offsets from its parent's pivot in sixteenths of a block; carry them
        // through the current pose.
        Vector3f local = new Matrix4f(stack.last().pose()).transformPosition(new Vector3f(
                (laser.offsetX() - bone.pivotX()) / 16.0F,
                (laser.offsetY() - bone.pivotY()) / 16.0F,
                (laser.offsetZ() - bone.pivotZ()) / 16.0F));

        if (firstPerson) {
            // In first person the tip is kept in eye space.
            firstPersonEye = FirearmAimPose.eyeFromPose().transformPosition(local);
            return;
        }

        // Otherwise the pose is camera-relative, so adding the camera gives world space.
        Vec3 camera = Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos;
        WORLD.put(owner, camera.add(local.x, local.y, local.z));
        WORLD_FRAME.put(owner, frame);
    }

    static boolean carries(Player player) {
        FirearmType type = CherryFirearmItem.typeOf(player.getMainHandItem());
        return type != null && type.laser();
    }

    /** Draw the beams of every visible player carrying a laser gun. */
    public static void submit(SubmitNodeCollector late, CameraRenderState camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;

        // Advanced before any early return, so records made before a world loss age too.
        frame++;

        // Without a world the tables are cleared; otherwise stale records are swept after drawing.
        if (minecraft.level == null || local == null) {
            WORLD.clear();
            WORLD_FRAME.clear();
            return;
        }

        for (Player player : minecraft.level.players()) {
            // Other players' beams are hidden when they are invisible to the local player; your
            // own is always drawn.
            if (!carries(player) || player.isSpectator() || (player != local && player.isInvisibleTo(local))) {
                continue;
            }
            boolean ownFirstPerson = player == local && camera.isFirstPerson;
            Vec3 eye = player.getEyePosition(partialTick);
            Vec3 look = player.getViewVector(partialTick);
            Vec3 hit = aimPoint(player, eye, look);
            Vec3 start;
            if (ownFirstPerson) {
                // Your own gun in first person starts from the recorded eye-space tip.
                start = firstPersonStart(camera);
            } else {
                // Otherwise the recorded tip is used while it is fresh, and the muzzle is guessed
                // from the body when it is not.
                Long seen = WORLD_FRAME.get(player.getId());
                // A record at most STALE_FRAMES frames old counts; with 5, one made at frame 100
                // is still used at frame 105 and not at 106.
                boolean fromModel = seen != null && frame - seen <= STALE_FRAMES;
                // A null start skips the beam for this player but the dot is still drawn.
                start = fromModel ? WORLD.get(player.getId()) : handGuess(player, partialTick);
                if (player == local) {
                    lastFromModel = fromModel;
                }
            }
            draw(late, camera, start, hit == null ? eye.add(look.scale(RANGE)) : hit, hit != null);
        }

        // Sweeps by the same rule as the freshness test, so nothing fresh is removed.
        WORLD_FRAME.entrySet().removeIf(entry -> frame - entry.getValue() > STALE_FRAMES);
        WORLD.keySet().retainAll(WORLD_FRAME.keySet());
    }

    /**
     * A stand-in muzzle at the right hand, placed with the body's yaw, for when no fresh locator was
     * recorded.
     */
    static Vec3 handGuess(Player player, float partialTick) {
        float yaw = (float) Math.toRadians(Mth.lerp(partialTick, player.yBodyRotO, player.yBodyRot));
        // Minecraft yaw 0 faces +Z and grows clockwise from above, hence the negated sine for
        // forward.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        // Placed 1.1 blocks up, 0.35 to the right and 0.45 forward of the feet.
        return player.getPosition(partialTick).add(0.0, 1.1, 0.0)
                .add(right.scale(0.35)).add(forward.scale(0.45));
    }

    /** Whether the local player's last beam drawn from outside started from a recorded locator. */
    public static boolean lastFromModel() {
        return lastFromModel;
    }

    /**
     * Where the beam lands: the first entity or block along the line of sight within {@link #RANGE}.
     * {@code null} means nothing was found and the beam is drawn in full.
     */
    static @Nullable Vec3 aimPoint(Player player, Vec3 eye, Vec3 look) {
        // Skips the raycasts when neither part would be drawn.
        if (!beamOn() && !dotOn()) {
            return null;
        }
        Vec3 end = eye.add(look.scale(RANGE));
        HitResult block = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 reach = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        // The entity search box covers the sweep to the block hit plus one block, so entities
        // nearer than the block win.
        AABB swept = player.getBoundingBox().expandTowards(reach.subtract(eye)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, eye, reach, swept,
                target -> !target.isSpectator() && target.isPickable(), eye.distanceToSqr(reach));
        if (entity != null) {
            return entity.getLocation();
        }
        return block.getType() == HitResult.Type.MISS ? null : block.getLocation();
    }

    /**
     * The first-person beam's start: the recorded barrel tip, projected with the hand's field of view
     * and placed {@link #FIRST_PERSON_START} from the camera along the world ray through that point.
     * {@code null} when there is no tip in front of the eye.
     */
    static @Nullable Vec3 firstPersonStart(CameraRenderState camera) {
        Vector3f hand = firstPersonEye;
        // A tip at or behind the eye plane (z not negative in eye space) cannot be projected.
        if (hand == null || hand.z >= -1.0e-3F) {
            return null;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Height is floored at 1 so a minimised window cannot divide by zero.
        float aspect = (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight());
        // Project the tip as the hand is drawn, with the hud field of view.
        float handFocal = 1.0F / (float) Math.tan(Math.toRadians(camera.hudFov) / 2.0);
        // Perspective divide by depth; x also divides by aspect so ndcX matches the projection's
        // horizontal scaling.
        float ndcX = hand.x * handFocal / aspect / -hand.z;
        float ndcY = hand.y * handFocal / -hand.z;
        // Unproject through the world's own projection, so the start lies on the drawn ray.
        Matrix4f projection = camera.projectionMatrix;
        // Dividing NDC by the world projection's focal terms gives a view ray; normalize(length)
        // sets it to FIRST_PERSON_START.
        Vector3f ray = new Vector3f(ndcX / projection.m00(), ndcY / projection.m11(), -1.0F)
                .normalize(FIRST_PERSON_START);
        ray = new Matrix3f(camera.viewRotationMatrix).transpose().transform(ray);
        return camera.pos.add(ray.x, ray.y, ray.z);
    }

    /**
     * Beam and dot.
     *
     * @param start the barrel tip, or {@code null} to draw no beam
     * @param point the far end, and where the dot stands
     * @param found whether it stands on a surface rather than at the end of the range
     */
    static void draw(SubmitNodeCollector late, CameraRenderState camera, @Nullable Vec3 start, Vec3 point, boolean found) {
        Vec3 eye = camera.pos;
        PoseStack at = new PoseStack();

        if (start != null && beamOn()) {
            Vec3 a = start.subtract(eye);
            Vec3 b = point.subtract(eye);
            // The beam widens with distance from the camera, never below BEAM_WIDTH.
            float widthA = Math.max(BEAM_WIDTH, BEAM_ANGULAR * (float) a.length());
            float widthB = Math.max(BEAM_WIDTH, BEAM_ANGULAR * (float) b.length());

            late.submitCustomGeometry(at, RenderTypes.lightning(),
                    (pose, buffer) -> ribbon(pose, buffer, a, b, widthA, widthB, 0x96, found ? 0x5A : 0x00));
        }
        if (found && dotOn()) {
            Vec3 to = point.subtract(eye);
            double distance = to.length();
            // Lifted off the surface it was found on, by more the further away it is.
            Vec3 lifted = to.scale(Math.max(0.0, distance - Math.max(DOT_LIFT, DOT_LIFT * distance))
                    / Math.max(distance, 1.0e-4));
            // Radius grows with distance, so the dot keeps a constant on-screen size.
            float radius = (float) (DOT_RADIUS * lifted.length());
            late.submitCustomGeometry(at, RenderTypes.lightning(), (pose, buffer) -> {
                billboard(pose, buffer, camera, lifted, radius * HALO_SCALE, 0x46);
                billboard(pose, buffer, camera, lifted, radius, 0xFF);
            });
        }
    }

    /**
     * A ribbon along the beam, turned across the line from the camera to its midpoint, narrowing from
     * one width and alpha to another.
     */
    static void ribbon(PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b,
                       float widthA, float widthB, int alphaA, int alphaB) {
        Vec3 along = b.subtract(a);
        // Crossing the beam with the view direction to its midpoint makes the ribbon face the
        // camera.
        Vec3 side = along.cross(a.add(b).scale(0.5)).normalize();
        // Nothing is drawn when the beam points straight at the camera and the cross product
        // vanishes.
        if (side.lengthSqr() < 1.0e-12) {
            return;
        }
        Vec3 sa = side.scale(widthA / 2.0);
        Vec3 sb = side.scale(widthB / 2.0);
        vertex(pose, buffer, a.subtract(sa), alphaA);
        vertex(pose, buffer, a.add(sa), alphaA);
        vertex(pose, buffer, b.add(sb), alphaB);
        vertex(pose, buffer, b.subtract(sb), alphaB);
        // Reverse winding, so the ribbon shows from both sides.
        vertex(pose, buffer, b.subtract(sb), alphaB);
        vertex(pose, buffer, b.add(sb), alphaB);
        vertex(pose, buffer, a.add(sa), alphaA);
        vertex(pose, buffer, a.subtract(sa), alphaA);
    }

    /** A quad turned to face the camera outright, so the dot is a dot from every angle. */
    static void billboard(PoseStack.Pose pose, VertexConsumer buffer, CameraRenderState camera,
                          Vec3 centre, float half, int alpha) {
        // The view rotation is world-to-camera, so its transpose lays the quad in the camera plane.
        Matrix3f toWorld = new Matrix3f(camera.viewRotationMatrix).transpose();
        Vector3f r = toWorld.transform(new Vector3f(half, 0.0F, 0.0F));
        Vector3f u = toWorld.transform(new Vector3f(0.0F, half, 0.0F));
        Vec3 right = new Vec3(r.x, r.y, r.z);
        Vec3 up = new Vec3(u.x, u.y, u.z);
        vertex(pose, buffer, centre.subtract(right).subtract(up), alpha);
        vertex(pose, buffer, centre.add(right).subtract(up), alpha);
        vertex(pose, buffer, centre.add(right).add(up), alpha);
        vertex(pose, buffer, centre.subtract(right).add(up), alpha);
        // The second four vertices repeat the quad in reverse winding, so it shows whatever the
        // culling.
        vertex(pose, buffer, centre.subtract(right).add(up), alpha);
        vertex(pose, buffer, centre.add(right).add(up), alpha);
        vertex(pose, buffer, centre.add(right).subtract(up), alpha);
        vertex(pose, buffer, centre.subtract(right).subtract(up), alpha);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 at, int alpha) {
        buffer.addVertex(pose, (float) at.x, (float) at.y, (float) at.z).setColor(RED, GREEN, BLUE, alpha);
    }

    /** Switches for the beam and the dot; both are always on. */
    static boolean beamOn() {
        return true;
    }

    static boolean dotOn() {
        return true;
    }
}
